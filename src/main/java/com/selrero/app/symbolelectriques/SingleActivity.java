/*
 * Shows a single post. The post's JSON either comes in the TO_SINGLE extra or, when an ID extra is
 * given, is fetched from the post API on every resume. createPostSinglefromObject then turns it
 * into the title, date, author, images, video link, counts and content views. One APIRetrieve
 * field and the processFinish callback serve three requests (post fetch, view count, comment
 * send), and processFinish tells the replies apart by their keys. Rendering fills url, shareText,
 * shareImage, comments and videoPath, which the menu items and click listeners read later, so
 * those actions carry post data only after a render.
 */
package com.selrero.app.symbolelectriques;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.facebook.CallbackManager;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.widget.ShareDialog;
import com.google.firebase.messaging.FirebaseMessaging;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public class SingleActivity extends MasterActivity {

	CallbackManager callbackManager; 	// facebook thingy
	ShareDialog    shareDialog;     		// facebook thingy

	/**
	 * Reassigned for each request, so it only ever refers to the most recently started task.
	 */
	APIRetrieve asyncTask;

	ArrayList<String> cats = new ArrayList<>();
	ImageView imageView;
	LinearLayout imgSHwrapper;
	TextView singleTitle;
	Button google_play;
	TextView dateFrom;
	TextView author;
	TextView singleContent;
	TextView commentsCount;
	TextView viewCount;
	ImageView playerView;
	TextView statusText;
	String url;
	/**
	 * Kept across renders and shown as the player button only when non-empty.
	 */
	String videoPath = "";
	ImageButton sendComment;
	String email;
	/**
	 * Raw post JSON taken from the TO_SINGLE extra; it stays empty when the extra is absent.
	 */
	String toSingle = "";
	EditText commentText;
	/**
	 * Starts as an empty array, so the comments menu item passes "[]" until a post has been
	 * rendered.
	 */
	JSONArray comments = new JSONArray();
	String name;
	String shareText = "";
	String shareImage = "";

	FloatingActionButton fab;
	/**
	 * When non-empty, onResume fetches the post by this id instead of rendering toSingle.
	 */
	String post_id = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_single);
		setUpActivity();

		// Subscribe user to topics
		FirebaseMessaging.getInstance().subscribeToTopic("log");
		FirebaseMessaging.getInstance().subscribeToTopic("login");
		FirebaseMessaging.getInstance().subscribeToTopic("auth");
		FirebaseMessaging.getInstance().subscribeToTopic("save_post");
		FirebaseMessaging.getInstance().subscribeToTopic("new_article");
		FirebaseMessaging.getInstance().subscribeToTopic("new_post");

		// get views and other xml components
		fab = findViewById(R.id.fab);

		// get the bundle of articles
		if(getIntent().hasExtra("TO_SINGLE")) {
			toSingle = getIntent().getStringExtra("TO_SINGLE");
		}

		// get the post id
		if(getIntent().hasExtra("ID")) {
			post_id = getIntent().getStringExtra("ID");
		}

		imgSHwrapper = findViewById(R.id.imgSHwrapper);
		imageView = findViewById(R.id.singleImage);
		sendComment = findViewById(R.id.sendComment);
		playerView = findViewById(R.id.playerView);
		singleTitle = findViewById(R.id.singleTitle);
		google_play = findViewById(R.id.google_play);
		dateFrom = findViewById(R.id.dateFrom);
		author = findViewById(R.id.author);
		singleContent = findViewById(R.id.singleContent);
		commentsCount = findViewById(R.id.commentsCount);
		viewCount = findViewById(R.id.viewCount);
		statusText = findViewById(R.id.statusText);
		commentText = findViewById(R.id.commentText);

		// assign fonts to some text views
		singleTitle.setTypeface(FontLoader.getTypeface(SingleActivity.this, 1));
		dateFrom.setTypeface(FontLoader.getTypeface(SingleActivity.this, 0));
		author.setTypeface(FontLoader.getTypeface(SingleActivity.this, 0));
		singleContent.setTypeface(FontLoader.getTypeface(SingleActivity.this, 0));
		commentsCount.setTypeface(FontLoader.getTypeface(SingleActivity.this, 0));
		viewCount.setTypeface(FontLoader.getTypeface(SingleActivity.this, 0));
		commentText.setTypeface(FontLoader.getTypeface(SingleActivity.this, 0));
		statusText.setTypeface(FontLoader.getTypeface(SingleActivity.this, 0));
		google_play.setTypeface(FontLoader.getTypeface(SingleActivity.this, 0));


		// show the main image
		imageView.setVisibility(View.VISIBLE);

		// add onCLickListner to status text
		statusText.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				statusText.setVisibility(View.GONE);
			}
		});

		//Facebook callback
		callbackManager = CallbackManager.Factory.create();
		shareDialog = new ShareDialog(this);
	}



	@Override
	protected void onResume() {
		super.onResume();
		// Runs on every resume, so returning to the screen re-renders the post and sends another
		// view-count request.
		if(!post_id.equals("")) {
			// Get single post from Api
			asyncTask = new APIRetrieve(progressBar, swipeContainer, getString(R.string.post_api_url, post_id).replace(" ", ""),"");
			asyncTask.delegate = this;
			asyncTask.execute();
		} else {
			createPostSinglefromObject(toSingle);
		}
	}


	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.main, menu);
		if (menu != null) {
			menu.findItem(R.id.action_back).setVisible(true);
			menu.findItem(R.id.action_comments).setVisible(true);
			menu.findItem(R.id.action_facebook).setVisible(true);
			menu.findItem(R.id.action_whatsapp).setVisible(true);
			// Only the generic share item is hidden; the floating button provides plain-text
			// sharing instead.
			menu.findItem(R.id.action_share).setVisible(false);
		}

		return true;
	}
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Handle item selection
		int id = item.getItemId();


		if (id == R.id.action_back) {
			onBackPressed();
			return true;
		} else if (id == R.id.action_comments) {
			// Start the comments activity
			Intent intent = new Intent(this, CommentsActivity.class);
			// The comments travel to CommentsActivity as a JSON string.
			intent.putExtra("COMMENTS", comments.toString());
			startActivity(intent);
			return true;
		} else if (id == R.id.action_facebook) {
			// url is null until a render has succeeded, so tapping this item before that does
			// nothing.
			if (url != null && ShareDialog.canShow(ShareLinkContent.class)) {
				ShareLinkContent linkContent = new ShareLinkContent.Builder().setContentUrl(Uri.parse(url)).build();
				shareDialog.show(linkContent);
			}
			return true;
		}else if (id == R.id.action_whatsapp) {
			shareToapp("com.whatsapp", shareText, shareImage, url);
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void processFinish(String output){
		JSONObject post = null;
		//Here you will receive the result fired from async class
		if (output.isEmpty()) {
			Log.v("ERROR", "No data recieved from the api");
		}

		try {
			// A top-level value that is not an object fails this cast and lands in the same catch.
			JSONObject object = (JSONObject) new JSONTokener(output).nextValue();
			// status is read before post, so a reply lacking status throws first and is never
			// rendered.
			String status = object.getString("status");

			if (object.has("post")) {
				post = object.getJSONObject("post");
			}

			// another workaround if on send comment.
			if(!object.has("post_views_count") && !object.has("post")) {
					// "pending" is shown with the same success message as "ok".
					if (status.equals("ok") || status.equals("pending")) {
						statusText.setText(getString(R.string.comment_status_ok));
						statusText.setTextColor(getResources().getColor(R.color.colorGreenTint));
					} else if (status.equals("error")) {
						statusText.setText(getString(R.string.comment_status_error));
						statusText.setTextColor(getResources().getColor(R.color.colorAccent));
					}
					// Clears the input and re-enables the send button that the send listener
					// disabled.
					commentText.setText("");
					sendComment.setClickable(true);
					statusText.setVisibility(View.VISIBLE);
			}

		} catch (Exception e) {
			Log.e("ERROR", e.getMessage(), e);
		} finally {
			// create post from singleobject
			if (post != null) {
				createPostSinglefromObject(post.toString());
			}
		}
	}

	public void createPostSinglefromObject(String toSingle) {

		try {
			// Each getString or getJSONObject below throws on a missing key, which aborts the rest
			// of the render while keeping the views already updated.
			JSONObject data = new JSONObject(toSingle);
			final String id = data.getString("id");
			String type = data.getString("type");
			String title = data.getString("title");
			url = data.getString("url");
			String startDate = data.getString("date");
			String content = data.getString("content");
			String comments_count = data.getString("comment_count");
			comments = data.getJSONArray("comments");
			JSONArray categories = data.getJSONArray("categories");
			JSONObject custom_fields = data.getJSONObject("custom_fields");
			JSONObject authors = data.getJSONObject("author");
			JSONObject custom_shortcodes = data.getJSONObject("custom_shortcodes");

			cats.clear();

			JSONArray attachments = data.getJSONArray("attachments");
			JSONObject thumbnails = data.getJSONObject("thumbnail_images");
			// The full-size thumbnail is used first, then the first attachment; with neither, img
			// stays null.
			String img = null;
			if (thumbnails.has("full")) {
				img = thumbnails.getJSONObject("full").getString("url");
			} else if (attachments.length() > 0) {
				img = attachments.getJSONObject(0).getString("url");
			}

			// can it be null ?
			if (custom_fields.has("td_post_video")) {
				JSONObject td_post_video = custom_fields.getJSONObject("td_post_video");
				videoPath =  td_post_video.getString("td_video");
			}

			// Append images if found from custom_shortcodes
			imgSHwrapper.removeAllViews();
			// This shortcode is either an empty string or an object whose values are image URLs;
			// each entry adds one full-width ImageView in key order.
			if(!custom_shortcodes.get("SH_shemas_shema_images").equals("")){
				JSONObject shema_images = custom_shortcodes.getJSONObject("SH_shemas_shema_images");

				Iterator<String> keys = shema_images.keys();
				while( keys.hasNext() ){

					String key = keys.next();

					ImageView imgSh = new ImageView(SingleActivity.this);
					LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
					lp.setMargins(0,0,0,10);
					imgSh.setLayoutParams(lp);
					imgSh.setScaleType(ImageView.ScaleType.FIT_END);
					imgSHwrapper.addView(imgSh);
					Picasso.with(SingleActivity.this)
							.load(shema_images.get(key).toString())
							.tag(SingleActivity.this)
							.placeholder(R.mipmap.no_image)
							.error(R.mipmap.no_image)
							.fit()
							.centerCrop()
							.into(imgSh);

				}
			}


			// Set URl to youtube videopath
			if (!custom_shortcodes.getString("yt_embed").equals("")) {
				videoPath = custom_shortcodes.getString("yt_embed");
			}


			// Set the google play procedure
			if (!custom_shortcodes.getString("google_play").equals("")) {
				// The google_play shortcode is formatted into the playstore string resource to
				// build the URI that the button opens.
				final String google_play_pm = getString(R.string.playstore, custom_shortcodes.getString("google_play"));
				google_play.setVisibility(View.VISIBLE);
				google_play.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(google_play_pm));
						startActivity(intent);
					}
				});
			}

			// Rebuilt from scratch each render because cats was cleared above.
			for (int c = 0; c < categories.length(); c++) {
				JSONObject category = categories.getJSONObject(c);
				cats.add(category.getString("title"));
			}


			Picasso.with(this)
					.load(img)
					.tag(getApplicationContext())
					.placeholder(R.mipmap.no_image)
					.error(R.mipmap.no_image)
					.into(imageView);

			singleTitle.setText(title);


			dateFrom(startDate, dateFrom);


			author.setText(getResources().getString(R.string.author, authors.getString("name")));

			commentsCount.setText(getResources().getString(R.string.commentsCount, comments_count));

			// Workaround...
			custom_fields.put("post_views_count", Integer.parseInt(custom_fields.get("post_views_count").toString()) + 1);
			viewCount.setText(getResources().getString(R.string.viewCount, custom_fields.get("post_views_count")));
			// The content view stays hidden when the content is empty.
			if (!content.equals("") && !content.equals(null)) {
				singleContent.setVisibility(View.VISIBLE);
				singleContent.setText(content);
			}

			// Listen to is user clicks on the button
			sendComment.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {

					// The address is fetched at click time, not at render time.
					email = new UserEmailFetcher().getEmail(SingleActivity.this);

					// Remove the domain name from email address
					name = email.split("@")[0];


					// Show loader
					progressBar.setVisibility(View.VISIBLE);
					sendComment.setClickable(false);


					// send to API the comment
					asyncTask = new APIRetrieve(progressBar, swipeContainer,
							getString(R.string.send_comment_api_url,
									id, Uri.encode(name), Uri.encode(email), Uri.encode(commentText.getText().toString())).replace(" ", ""), API_KEY);
					asyncTask.delegate = SingleActivity.this;
					asyncTask.execute();
				}
			});


			// Set text and image to share Via Whatsapp
			shareText = title + "\n" + url;
			shareImage = img;

			// add the on click listener
			fab.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					Intent shareIntent = new Intent(Intent.ACTION_SEND);
					shareIntent.setType("text/plain");
					shareIntent.putExtra(Intent.EXTRA_TEXT, shareText);
					startActivity(Intent.createChooser(shareIntent, "Share article on"));
				}
			});


			// video, visible only when video exists
			if(!videoPath.equals("")) {
				playerView.setVisibility(View.VISIBLE);
				playerView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Start the video player
						Intent intent = new Intent(SingleActivity.this, YoutubePlayer.class);
						intent.putExtra("YOUTUBE_VIDEO_CODE", videoPath);
						startActivity(intent);
					}
				});
			}

			// Count the view of this post
			asyncTask = new APIRetrieve(progressBar, swipeContainer, getString(R.string.view_api_url, id).replace(" ", ""), API_KEY);
			asyncTask.delegate = SingleActivity.this;
			asyncTask.execute();

		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onBackPressed() {
		// If coming from other than main activity, go back to main context
		if (getIntent().hasExtra("ID")) {
			Intent intent = new Intent(SingleActivity.this, MainActivity.class);
			startActivity(intent);
		}


		// Show interstitial
		admobLoader.showInterstitial();

		super.onBackPressed();
	}
}
