package com.selrero.app.symbolelectriques;

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.os.AsyncTask;

import com.facebook.internal.FacebookInitProvider;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import jsonapi.ApiServer;

import org.json.JSONArray;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/* The app under Robolectric, against the stand-in API server on localhost:8080 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
	Application app;
	JSONArray posts;
	ApiServer server;

	@Before
	public void startServer() throws Exception {
		app = RuntimeEnvironment.getApplication();
		shadowOf(app).grantPermissions(Manifest.permission.INTERNET);
		// Each test gets a fresh copy of the sample posts. The server answers from this same
		// array, so a test can edit posts and see the next answer change.
		posts = ApiServer.samplePosts();
		server = new ApiServer(posts);
	}

	@After
	public void stopServer() {
		// Frees the port. Every server binds the same one, so a test that swaps servers stops the
		// old one first.
		server.stop();
	}

	/* run the main looper (AsyncTask results, Picasso, layout) until the condition holds */
	static void waitFor(BooleanSupplier condition) throws InterruptedException {
		// Up to 250 rounds, about 25 s of looper time. The real sleep gives background tasks and
		// the server thread time to answer.
		for (int i = 0; i < 250; i++) {
			if (condition.getAsBoolean()) {
				return;
			}
			shadowOf(getMainLooper()).idleFor(Duration.ofMillis(100));
			Thread.sleep(20);
		}
		throw new AssertionError("timed out");
	}

	/* start the app as the launcher does; the intent that Splash starts */
	Intent runSplash() throws InterruptedException {
		Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		Robolectric.buildActivity(Splash.class, launch).setup();
		// peek leaves the intent in place, so the get below still returns it.
		waitFor(() -> shadowOf(app).peekNextStartedActivity() != null);
		return shadowOf(app).getNextStartedActivity();
	}

	MainActivity startMain() throws InterruptedException {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		// Children exist only once the first page has loaded and been laid out.
		waitFor(() -> main.gridView.getChildCount() > 0);
		return main;
	}

	/* tap a post of the grid and open the post screen that it starts */
	SingleActivity openPost(MainActivity main, int position) throws InterruptedException {
		// No view is passed, so the item listener gets only the position and id.
		main.gridView.performItemClick(null, position, position);
		return openSingle(shadowOf(main).getNextStartedActivity());
	}

	/* open the post at this index of the server's posts */
	SingleActivity openPost(int index) throws Exception {
		// A post's JSON as text under TO_SINGLE opens it without going through the main screen.
		return openSingle(new Intent(app, SingleActivity.class).putExtra("TO_SINGLE", posts.getJSONObject(index).toString()));
	}

	SingleActivity openSingle(Intent intent) throws InterruptedException {
		// the host's part: Android runs the manifest's FacebookInitProvider, Robolectric does not
		Robolectric.setupContentProvider(FacebookInitProvider.class);
		SingleActivity single = Robolectric.buildActivity(SingleActivity.class, intent).setup().get();
		waitFor(() -> single.asyncTask.getStatus() == AsyncTask.Status.FINISHED && single.url != null);
		return single;
	}
}
