/*
 * Fetches a URL with an HTTP GET on a background thread and hands the body to delegate on the UI
 * thread, after hiding the progress bar and stopping the swipe spinner. The API key goes out as
 * the API_KEY header only when it is non-empty. Any exception, including a null apiKey, yields "",
 * so the delegate must read an empty string as failure. delegate must be set before execute(),
 * since onPostExecute calls it unchecked.
 */
package com.selrero.app.symbolelectriques;

import android.os.AsyncTask;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.Log;
import android.view.View;
import android.widget.ProgressBar;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

/*
 * APIRetrieve
 *
 * GET of the api url in the background, the body (or "" on failure) goes to the delegate
 *
 * */
public class APIRetrieve extends AsyncTask<Void, Void, String> {

	public AsyncResponse delegate = null;
	ProgressBar progressBar;
	SwipeRefreshLayout swipeContainer;
	String url;
	String apiKey;

	public APIRetrieve(ProgressBar progressBar, SwipeRefreshLayout swipeContainer, String url, String apiKey) {
		this.progressBar = progressBar;
		this.swipeContainer = swipeContainer;
		this.url = url;
		this.apiKey = apiKey;
	}

	@Override
	protected String doInBackground(Void... params) {
		try {
			HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
			if (!apiKey.isEmpty()) {
				connection.setRequestProperty("API_KEY", apiKey);
			}
			BufferedReader reader = new BufferedReader(new InputStreamReader(connection.getInputStream(), "UTF-8"));
			StringBuilder sb = new StringBuilder();
			String line;
			while ((line = reader.readLine()) != null) {
				// Each line gets a trailing newline, so a body of "a\nb" comes back as "a\nb\n".
				sb.append(line).append("\n");
			}
			reader.close();
			connection.disconnect();
			return sb.toString();
		} catch (Exception e) {
			Log.e("ERROR", "api request failed: " + url, e);
			return "";
		}
	}

	@Override
	protected void onPostExecute(String output) {
		// Either view may be null, so a caller without a spinner or bar can pass null.
		if (progressBar != null) {
			progressBar.setVisibility(View.GONE);
		}
		if (swipeContainer != null) {
			swipeContainer.setRefreshing(false);
		}
		delegate.processFinish(output);
	}
}
