/*
 * Lists the category's posts in a paged grid. loadPosts formats the API URL for the page at
 * OFFSET, starts an APIRetrieve with this activity as its delegate, and at once advances OFFSET by
 * API_PER_PAGE, so OFFSET always names the next page to ask for. A swipe down resets OFFSET and
 * the scroll mark and sets isRefresh before reloading. Reaching the end of the grid loads more
 * only if the last page came back full.
 */
package com.selrero.app.symbolelectriques;

import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.widget.AbsListView;

public class MainActivity extends MasterActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		setUpActivity();

		// swipe down: reload the first page
		swipeContainer.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
			@Override
			public void onRefresh() {
				isRefresh = true;
				OFFSET = 0;
				mLastFirstVisibleItem = 0;
				loadPosts();
			}
		});

		// end of the grid: load the next page, while the last one was full
		gridView.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				// onScroll fires many times per gesture. The FINISHED check stops a second request
				// for the same page while one is loading, and the page-size check stops paging
				// after a short page.
				if (totalItemCount > 0 && firstVisibleItem + visibleItemCount >= totalItemCount
						&& postCounter == API_PER_PAGE && asyncTask.getStatus() == AsyncTask.Status.FINISHED
						&& admobLoader.isNetworkAvailable()) {
					// Records where the user was when the next page was requested.
					mLastFirstVisibleItem = firstVisibleItem;
					loadPosts();
				}
			}
		});

		loadPosts();
	}

	/*
	 *
	 *  loadPosts: the page of the category's posts at OFFSET
	 *
	 *  return void
	 *
	 * */
	public void loadPosts() {
		asyncTask = new APIRetrieve(progressBar, swipeContainer, getString(
				R.string.category_api_url, getString(R.string.category_id), API_PER_PAGE, OFFSET, getString(R.string.category_tax)).replace(" ", ""), API_KEY);
		asyncTask.delegate = this;
		asyncTask.execute();
		// The task already holds its formatted URL, so this increment only affects the next call.
		OFFSET += API_PER_PAGE;
	}
}
