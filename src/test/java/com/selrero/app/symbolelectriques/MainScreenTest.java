/*
 * Drives the main screen under Robolectric against the local API server built from the sample
 * posts. Tests edit the shared posts array, stop the server, or swap it for one with other posts.
 * They then start the screen, or refresh it, and compare the activity's lists, grid cells, started
 * intents, alarms and notifications. Content is set up before startMain, because the first page
 * loads during setup.
 */
package com.selrero.app.symbolelectriques;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.ConnectivityManager;
import android.os.AsyncTask;
import android.os.Looper;
import android.support.design.widget.NavigationView;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.android.gms.ads.AdView;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import jsonapi.ApiServer;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlarmManager;

public class MainScreenTest extends AppTest {

	/**
	 * Titles of the five sample posts in server order.
	 */
	static final List<String> TITLES = Arrays.asList("Symboles des interrupteurs", "Schéma du va-et-vient",
			"Le télérupteur", "Application Schémas électriques", "Prise de courant 16 A");

	static String text(View item, int id) {
		return ((TextView) item.findViewById(id)).getText().toString();
	}

	/**
	 * Checks that the intent is a chooser and returns the intent it wraps.
	 */
	static Intent shared(Intent chooser) {
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		return chooser.getParcelableExtra(Intent.EXTRA_INTENT);
	}

	@Test
	public void startCachesFirstPageAndOpensMainScreen() throws Exception {
		Intent next = runSplash();
		assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
		String cache = MasterActivity.read(app, "posts.json");
		assertTrue(cache, cache.contains("Symboles des interrupteurs") && cache.contains("Prise de courant 16 A"));
		// a later start that gets no answer keeps the cached posts
		server.stop();
		runSplash();
		assertEquals(cache, MasterActivity.read(app, "posts.json"));
	}

	@Test
	public void mainScreenShowsPostsWithAnAdSlot() throws Exception {
		// a text-only post: no attachment, and no full-size thumbnail either
		posts.getJSONObject(2).put("attachments", new JSONArray());
		MainActivity main = startMain();
		assertEquals(app.getString(R.string.app_name), ((TextView) main.getSupportActionBar().getCustomView()).getText());
		assertEquals("Symboles des interrupteurs", text(main.gridView.getChildAt(0), R.id.gridTitle));
		assertEquals("Symboles", text(main.gridView.getChildAt(0), R.id.gridCategory));
		assertEquals("Schéma du va-et-vient", text(main.gridView.getChildAt(1), R.id.gridTitle));
		assertEquals("Schémas", text(main.gridView.getChildAt(1), R.id.gridCategory));
		List<String> expected = new ArrayList<>(TITLES);
		// An ad slot follows the fourth post, so the fifth grid entry is "nativeAd" and the last
		// post moves to index 5.
		expected.add(4, "nativeAd");
		assertEquals(expected, main.listTitles);
		// Builds cell 4 through the adapter and checks that the ad slot wraps an AdView.
		View adSlot = main.gridView.getAdapter().getView(4, null, main.gridView);
		assertTrue(((ViewGroup) adSlot).getChildAt(0) instanceof AdView);
		assertTrue(((ViewGroup) main.findViewById(R.id.bannerAd)).getChildAt(0) instanceof AdView);
		// The post with no attachments gets an empty image entry, not a missing one.
		assertEquals("", main.images.get(2));
		assertEquals("Le télérupteur", openPost(main, 2).singleTitle.getText().toString());
	}

	@Test
	public void swipeDownShowsOnlyTheFreshPosts() throws Exception {
		MainActivity main = startMain();
		// The server is changed after the first load: post 0 is retitled and post 1 removed,
		// leaving four posts.
		posts.getJSONObject(0).put("title", "Disjoncteur");
		posts.remove(1);
		// the end of the pull-down gesture: the spinner shows and the listener is told
		Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
		listener.setAccessible(true);
		main.swipeContainer.setRefreshing(true);
		((SwipeRefreshLayout.OnRefreshListener) listener.get(main.swipeContainer)).onRefresh();
		// Waits for both the new first title and the spinner stopped by APIRetrieve.onPostExecute.
		waitFor(() -> main.listTitles.get(0).equals("Disjoncteur") && !main.swipeContainer.isRefreshing());
		// Old entries are replaced, not appended. With four posts the ad slot now falls at the
		// end.
		assertEquals(Arrays.asList("Disjoncteur", "Le télérupteur", "Application Schémas électriques", "Prise de courant 16 A", "nativeAd"), main.listTitles);
		assertEquals(Arrays.asList("Symboles", "Symboles", "Symboles", "Symboles", "nativeAd"), main.listCats);
		assertEquals(Arrays.asList("http://localhost:8080/images/101.png", "http://localhost:8080/images/103.png",
				"http://localhost:8080/images/104.png", "http://localhost:8080/images/105.png", "nativeAd"), main.images);
		// Five entries means four posts plus the ad slot, with none of the first load left over.
		assertEquals(5, main.toSingle.size());
		assertEquals(5, main.gridView.getCount());
	}

	@Test
	public void scrollingToTheEndAppendsTheNextPageOnce() throws Exception {
		JSONArray many = new JSONArray();
		for (int i = 0; i < 25; i++) {
			// The JSON round-trip copies post 4, so each put changes only that copy; ids run from
			// 200 to 224.
			many.put(new JSONObject(posts.getJSONObject(4).toString()).put("id", 200 + i).put("title", "Post " + i));
		}
		server.stop();
		server = new ApiServer(many);
		MainActivity main = startMain();
		assertEquals(26, main.listTitles.size());
		main.gridView.setSelection(25);
		// "Post 24" appears only once the next page is appended.
		waitFor(() -> main.listTitles.contains("Post 24"));
		List<String> shown = new ArrayList<>(main.listTitles);
		shown.removeAll(Arrays.asList("nativeAd"));
		// All 25 posts appear once and in order, so no page was fetched twice.
		for (int i = 0; i < 25; i++) {
			assertEquals("Post " + i, shown.get(i));
		}
		assertEquals(25, shown.size());
		assertTrue(main.mLastFirstVisibleItem > 0);
		// The grid stays at the position recorded when the next page was requested.
		assertEquals(main.mLastFirstVisibleItem, main.gridView.getFirstVisiblePosition());
		// the last page was not full: the end of the list asks for nothing more
		main.gridView.setSelection(main.listTitles.size() - 1);
		waitFor(() -> main.gridView.getLastVisiblePosition() == main.listTitles.size() - 1);
		assertEquals(AsyncTask.Status.FINISHED, main.asyncTask.getStatus());
		// OFFSET grows by API_PER_PAGE on every loadPosts, so 40 here shows no third request was
		// made.
		assertEquals(40, main.OFFSET);
	}

	@Test
	public void offlineMainScreenShowsTheCachedPostsWithoutAds() throws Exception {
		runSplash();
		server.stop();
		server = new ApiServer(new JSONArray());
		// With no active network and an empty server, the screen must fall back on the cache that
		// runSplash wrote.
		shadowOf(app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
		MainActivity main = startMain();
		// The expected list has no "nativeAd" entry: no ad slots when offline.
		assertEquals(TITLES, main.listTitles);
	}

	@Test
	public void shareTheAppFromToolbarAndDrawer() throws Exception {
		MainActivity main = startMain();
		// The toolbar and the drawer must send the same text: share_msg filled with the app name
		// and the store link.
		String message = app.getString(R.string.share_msg, app.getString(R.string.app_name),
				"https://play.google.com/store/apps/details?id=com.selrero.app.symbolelectriques");
		shadowOf(main).clickMenuItem(R.id.action_share);
		assertEquals(message, shared(shadowOf(app).getNextStartedActivity()).getStringExtra(Intent.EXTRA_TEXT));
		((NavigationView) main.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(R.id.nav_share, 0);
		assertEquals(message, shared(shadowOf(app).getNextStartedActivity()).getStringExtra(Intent.EXTRA_TEXT));
	}

	@Test
	public void rateAndMoreAppsOpenTheStoreOrItsWebPage() throws Exception {
		MainActivity main = startMain();
		Menu drawer = ((NavigationView) main.findViewById(R.id.nav_view)).getMenu();
		drawer.performIdentifierAction(R.id.nav_rating, 0);
		assertEquals("market://details?id=com.selrero.app.symbolelectriques", shadowOf(app).getNextStartedActivity().getDataString());
		drawer.performIdentifierAction(R.id.nav_moreapps, 0);
		assertEquals("market://search?q=pub:Selrero", shadowOf(app).getNextStartedActivity().getDataString());
		// no market app, only a browser
		shadowOf(app).checkActivities(true);
		ComponentName browser = new ComponentName("org.browser", "org.browser.Browser");
		IntentFilter https = new IntentFilter(Intent.ACTION_VIEW);
		https.addCategory(Intent.CATEGORY_DEFAULT);
		https.addDataScheme("https");
		shadowOf(app.getPackageManager()).addActivityIfNotPresent(browser);
		shadowOf(app.getPackageManager()).addIntentFilterForActivity(browser, https);
		drawer.performIdentifierAction(R.id.nav_rating, 0);
		assertEquals("https://play.google.com/store/apps/details?id=com.selrero.app.symbolelectriques", shadowOf(app).getNextStartedActivity().getDataString());
		drawer.performIdentifierAction(R.id.nav_moreapps, 0);
		assertEquals("https://play.google.com/store/apps/developer?id=Selrero", shadowOf(app).getNextStartedActivity().getDataString());
	}

	@Test
	public void backClosesTheOpenDrawerFirst() throws Exception {
		MainActivity main = startMain();
		// Opens the drawer without animation and idles the looper so the drawer counts as open
		// before back is pressed.
		main.drawer.openDrawer(GravityCompat.START, false);
		shadowOf(Looper.getMainLooper()).idle();
		main.onBackPressed();
		// frames drawn while the drawer slides shut
		Canvas canvas = new Canvas(Bitmap.createBitmap(320, 470, Bitmap.Config.ARGB_8888));
		waitFor(() -> {
			main.getWindow().getDecorView().draw(canvas);
			return !main.drawer.isDrawerOpen(GravityCompat.START);
		});
		// Back with the drawer open only closes it. The activity must not finish.
		assertFalse(main.isFinishing());
	}

	@Test
	public void dailyReminderIsScheduledOnceAndItsNotificationOpensTheApp() throws Exception {
		// Starting the screen twice must still leave a single scheduled alarm.
		startMain();
		startMain();
		ShadowAlarmManager alarms = shadowOf(app.getSystemService(AlarmManager.class));
		assertEquals(1, alarms.getScheduledAlarms().size());
		ShadowAlarmManager.ScheduledAlarm alarm = alarms.peekNextScheduledAlarm();
		assertEquals(AlarmManager.INTERVAL_DAY, alarm.getIntervalMs());
		alarms.fireAlarm(alarm);
		shadowOf(Looper.getMainLooper()).idle();
		List<Notification> notifications = shadowOf(app.getSystemService(NotificationManager.class)).getAllNotifications();
		assertEquals(1, notifications.size());
		// The notification's PendingIntent must open Splash, the app's launch screen.
		Intent open = shadowOf(notifications.get(0).contentIntent).getSavedIntent();
		assertEquals(Splash.class.getName(), open.getComponent().getClassName());
	}
}
