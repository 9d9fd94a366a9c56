/*
 * Opens the post screen from a grid tap, from a post's JSON, or by ID alone. It checks what the
 * screen shows, the relative date text, sending and listing comments, the video and store buttons,
 * sharing, the interstitial and topic subscriptions. Effects on the server are read back from the
 * shared posts array, such as the view count and an appended comment. openSingle waits until the
 * load has finished and url is set.
 */
package com.selrero.app.symbolelectriques;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Instrumentation;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.facebook.FacebookActivity;
import com.facebook.internal.FacebookInitProvider;
import com.google.firebase.messaging.FirebaseMessaging;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.LinkedHashSet;
import java.util.Locale;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

public class PostScreenTest extends AppTest {

	static String text(TextView view) {
		return view.getText().toString();
	}

	@Test
	public void tappingAPostShowsItAndCountsTheView() throws Exception {
		SingleActivity single = openPost(startMain(), 0);
		assertEquals("Symboles des interrupteurs", text(single.singleTitle));
		// The exact count depends on today's date against the sample post's date, so only the
		// pattern is checked.
		assertTrue(text(single.dateFrom), text(single.dateFrom).matches("\\d+ (days|months|years) ago"));
		assertEquals("By Karim", text(single.author));
		assertEquals("2 comments", text(single.commentsCount));
		assertEquals("11 views", text(single.viewCount));
		assertEquals("Les symboles normalisés des interrupteurs.", text(single.singleContent));
		assertEquals(2, single.imgSHwrapper.getChildCount());
		assertNotNull(single.imageView.getDrawable());
		// Opening the post must have counted a view: the shared array's post_views_count is
		// expected to read 11, matching the text shown.
		assertEquals(11, posts.getJSONObject(0).getJSONObject("custom_fields").getInt("post_views_count"));
		// back on the post (from comments, video): the typed comment and the schema images stay as they were
		single.commentText.setText("Merci");
		// Pause then resume, as when coming back from the comments or the video. The test waits
		// for any load the resume started.
		new Instrumentation().callActivityOnPause(single);
		new Instrumentation().callActivityOnResume(single);
		waitFor(() -> single.asyncTask.getStatus() == AsyncTask.Status.FINISHED);
		assertEquals(2, single.imgSHwrapper.getChildCount());
		assertEquals("Merci", text(single.commentText));
		// The status line stays hidden, since no comment was sent.
		assertEquals(View.GONE, single.statusText.getVisibility());
	}

	@Test
	public void dateTextCountsDaysThenMonthsThenYears() throws Exception {
		SingleActivity single = openPost(0);
		// Dates are formatted in the pattern that dateFrom is given to parse.
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
		long now = new Date().getTime();
		for (Object[] age : new Object[][]{{3, "3 days ago"}, {31, "31 days ago"}, {100, "3 months ago"}, {800, "2 years ago"}}) {
			// Each age goes one extra hour back, so 3 days becomes 3 days and 1 hour and clears
			// the whole-day boundary. The expected texts show 31 days still counted in days, 100
			// days as 3 months and 800 days as 2 years.
			single.dateFrom(format.format(new Date(now - (int) age[0] * 86400000L - 3600000L)), single.dateFrom);
			assertEquals(age[1], text(single.dateFrom));
		}
	}

	@Test
	public void postOpenedByIdIsFetchedAndBackGoesToTheMainScreen() throws Exception {
		// With only an ID extra, the screen must fetch post 103 itself.
		SingleActivity single = openSingle(new Intent(app, SingleActivity.class).putExtra("ID", "103"));
		assertEquals("Le télérupteur", text(single.singleTitle));
		assertEquals("8 views", text(single.viewCount));
		single.onBackPressed();
		// Back from a post opened by ID starts the main screen.
		assertEquals(MainActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void commentIsSentUnderTheDeviceAccountAndAnEmptyOneIsRefused() throws Exception {
		// The registered account supplies the comment's identity. The stored name is the part of
		// the address before '@', and the email is the whole address.
		shadowOf(AccountManager.get(app)).addAccount(new Account("amine.benali@example.com", "com.google"));
		SingleActivity single = openPost(0);
		// The '&' and the accented letters check that the content reaches the server unchanged.
		single.commentText.setText("Merci pour le schéma & les photos");
		single.sendComment.performClick();
		waitFor(() -> text(single.statusText).length() > 0);
		assertEquals(app.getString(R.string.comment_status_ok), text(single.statusText));
		// The new comment is the third in the post's comments array, after the two sample ones.
		JSONObject comment = posts.getJSONObject(0).getJSONArray("comments").getJSONObject(2);
		assertEquals("amine.benali", comment.getString("name"));
		assertEquals("amine.benali@example.com", comment.getString("email"));
		assertEquals("Merci pour le schéma & les photos", comment.getString("content"));
		// The test expects the field to be empty after a sent comment, so this second send must be
		// refused with the error status and add nothing.
		single.sendComment.performClick();
		waitFor(() -> text(single.statusText).equals(app.getString(R.string.comment_status_error)));
		assertEquals(3, posts.getJSONObject(0).getJSONArray("comments").length());
	}

	@Test
	public void commentsMenuListsTheComments() throws Exception {
		SingleActivity single = openPost(0);
		shadowOf(single).clickMenuItem(R.id.action_comments);
		// The menu item starts CommentsActivity, which is built here from the intent it sent.
		CommentsActivity comments = Robolectric.buildActivity(CommentsActivity.class, shadowOf(app).getNextStartedActivity()).setup().get();
		ListView list = comments.findViewById(R.id.commentsList);
		assertEquals(2, list.getAdapter().getCount());
		View row = list.getAdapter().getView(1, null, list);
		// Row 1 shows the second sample comment, with its name in text1 and its content in text2.
		assertEquals("sofia", text(row.findViewById(android.R.id.text1)));
		assertEquals("Et pour le bouton poussoir ?", text(row.findViewById(android.R.id.text2)));
	}

	@Test
	public void menuOfAPostThatDidNotLoadOpensNoCommentsAndSharesNothing() throws Exception {
		server.stop();
		Robolectric.setupContentProvider(FacebookInitProvider.class);
		// Built directly instead of through openSingle, which waits for url to be set, and a
		// failed load never sets it.
		SingleActivity single = Robolectric.buildActivity(SingleActivity.class, new Intent(app, SingleActivity.class).putExtra("ID", "101")).setup().get();
		waitFor(() -> single.asyncTask.getStatus() == AsyncTask.Status.FINISHED);
		shadowOf(single).clickMenuItem(R.id.action_comments);
		// With no post loaded, the comments screen still gets a valid empty JSON array.
		assertEquals("[]", shadowOf(app).getNextStartedActivity().getStringExtra("COMMENTS"));
		shadowOf(single).clickMenuItem(R.id.action_facebook);
		// Sharing to Facebook starts nothing for a post that did not load.
		assertNull(shadowOf(app).getNextStartedActivity());
	}

	@Test
	public void playImageOpensTheVideoOfYtEmbedOrTdPostVideo() throws Exception {
		SingleActivity single = openPost(1);
		single.playerView.performClick();
		Intent intent = shadowOf(app).getNextStartedActivity();
		YoutubePlayer player = Robolectric.buildActivity(YoutubePlayer.class, intent).setup().get();
		WebView webView = (WebView) ((ViewGroup) player.findViewById(android.R.id.content)).getChildAt(0);
		// Post 1 carries a YouTube embed. The player's WebView must load the embed URL with
		// autoplay.
		assertEquals("https://www.youtube.com/embed/Xy7vA1tV3nE?autoplay=1", shadowOf(webView).getLastLoadedUrl());
		openPost(2).playerView.performClick();
		// Post 2's video code comes from another field and is passed to the player as
		// YOUTUBE_VIDEO_CODE.
		assertEquals("Qm2tR8sLx0w", shadowOf(app).getNextStartedActivity().getStringExtra("YOUTUBE_VIDEO_CODE"));
		// Post 0 has no video, so its play image is hidden.
		assertEquals(View.GONE, openPost(0).playerView.getVisibility());
	}

	@Test
	public void googlePlayButtonOpensTheStorePageOfItsApp() throws Exception {
		SingleActivity single = openPost(3);
		single.google_play.performClick();
		Intent intent = shadowOf(app).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, intent.getAction());
		// Post 3 names a store app. The button must open that app's store page with ACTION_VIEW.
		assertEquals(Uri.parse("https://play.google.com/store/apps/details?id=com.selrero.app.schemaselectriques"), intent.getData());
		assertEquals(View.GONE, openPost(0).google_play.getVisibility());
	}

	@Test
	public void postIsSharedThroughChooserFacebookAndWhatsApp() throws Exception {
		SingleActivity single = openPost(0);
		single.fab.performClick();
		Intent chooser = shadowOf(app).getNextStartedActivity();
		// The shared text is the title, a newline, then the post's link.
		assertEquals("Symboles des interrupteurs\nhttp://localhost:8080/101/",
				((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT));
		shadowOf(single).clickMenuItem(R.id.action_facebook);
		Intent facebook = shadowOf(app).getNextStartedActivity();
		assertEquals(FacebookActivity.class.getName(), facebook.getComponent().getClassName());
		// The Facebook share dialog receives the post's link in its params bundle.
		assertEquals("http://localhost:8080/101/", facebook.getBundleExtra("com.facebook.platform.protocol.METHOD_ARGS").getBundle("params").getString("link"));
		shadowOf(single).clickMenuItem(R.id.action_whatsapp);
		Intent whatsapp = shadowOf(app).getNextStartedActivity();
		assertEquals("com.whatsapp", whatsapp.getPackage());
		assertEquals(single.shareText, whatsapp.getStringExtra(Intent.EXTRA_TEXT));
		// The WhatsApp intent targets its package and carries the share text plus an image stream.
		assertNotNull(whatsapp.getParcelableExtra(Intent.EXTRA_STREAM));
		shadowOf(app).checkActivities(true);
		shadowOf(single).clickMenuItem(R.id.action_whatsapp);
		// Once checkActivities makes unresolvable intents fail, the missing app is reported with a
		// toast.
		assertEquals("Whatsapp have not been installed.", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void leavingAPostShowsTheInterstitial() throws Exception {
		SingleActivity single = openPost(0);
		single.onBackPressed();
		// InterstitialAd.show logs "interstitial shown" under the Ads tag, so this log shows that
		// back displayed the ad.
		assertTrue(ShadowLog.getLogsForTag("Ads").stream().anyMatch(log -> log.msg.startsWith("interstitial shown")));
	}

	@Test
	public void openingAPostSubscribesToTheSixTopics() throws Exception {
		openPost(0);
		// LinkedHashSet equality is set equality, so the six topics must all be subscribed and no
		// others, in any order.
		assertEquals(new LinkedHashSet<>(Arrays.asList("log", "login", "auth", "save_post", "new_article", "new_post")),
				FirebaseMessaging.getInstance().topics);
	}
}
