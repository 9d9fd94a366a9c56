package com.selrero.app.symbolelectriques;

import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;

/*
 * Starts the app as Android's launcher would, against the stand-in API server, and prints
 * what the main screen lists. Not part of the test run: mvn -B test -Dtest=Launcher
 */
public class Launcher extends AppTest {

	@Test
	public void start() throws Exception {
		// Passes the intent that Splash started, so its extras reach MainActivity as in a real
		// start.
		MainActivity main = Robolectric.buildActivity(MainActivity.class, runSplash()).setup().get();
		waitFor(() -> main.gridView.getChildCount() > 0);
		System.out.println("== " + ((TextView) main.getSupportActionBar().getCustomView()).getText());
		for (int i = 0; i < main.listTitles.size(); i++) {
			// "nativeAd" entries mark ad slots in the lists and have no category of their own.
			System.out.println(main.listTitles.get(i).equals("nativeAd") ? "   [ad slot]"
					: "   " + main.listTitles.get(i) + "  (" + main.listCats.get(i) + ")");
		}
	}
}
