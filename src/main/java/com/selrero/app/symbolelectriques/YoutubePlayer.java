/*
 * Shows YouTube's embed page for the id in the YOUTUBE_VIDEO_CODE extra inside a WebView with
 * JavaScript on for the player; a missing extra puts "null" into the URL.
 */
package com.selrero.app.symbolelectriques;

import android.app.Activity;
import android.os.Bundle;
import android.webkit.WebView;

/*
 * YoutubePlayer
 *
 * Plays YOUTUBE_VIDEO_CODE in YouTube's embedded player
 *
 * */
public class YoutubePlayer extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		WebView webView = new WebView(this);
		webView.getSettings().setJavaScriptEnabled(true);
		setContentView(webView);
		webView.loadUrl("https://www.youtube.com/embed/" + getIntent().getStringExtra("YOUTUBE_VIDEO_CODE") + "?autoplay=1");
	}
}
