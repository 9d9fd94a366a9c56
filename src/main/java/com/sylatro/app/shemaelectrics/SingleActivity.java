/*
 * Shows a single post: the post JSON comes either from the TO_SINGLE intent extra or, when an ID
 * extra is present, from the post API requested in onResume. createPostSinglefromObject fills the
 * views, wires the share, video, store and comment buttons, and then sends the view-count request.
 * Every network response, whether a post fetch, a view-count call or a comment submission, arrives
 * at processFinish. processFinish tells them apart by the keys present and either renders the post
 * again or reports the comment status. The fields comments, url, shareText and shareImage are
 * filled during rendering and read later by the menu and button actions.
 */
package com.sylatro.app.shemaelectrics;

import com.selrero.app.symbolelectriques.*;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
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
    //data
    JSONArray comments = new JSONArray();
    /**
     * Category titles of the current post, cleared and refilled on every render.
     */
    ArrayList<String> cats = new ArrayList<>();
    /**
     * url holds the post link used by the Facebook and WhatsApp shares; name and email are set
     * only when a comment is sent.
     */
    String name,email,url;
    //layout
    FloatingActionButton fab;
    ImageView imageView,playerView;
    ImageButton sendComment;
    Button google_play;
    TextView singleTitle,dateFrom,author,singleContent,commentsCount,viewCount,statusText;
    EditText commentText;
    /**
     * Most recent request; reassigned for each post, view-count and comment call, all of which
     * report back to processFinish.
     */
    APIRetrieve asyncTask;

    ShareDialog shareDialog;
    CallbackManager callbackManager;

    /**
     * Set from the td_video custom field and overridden by a non-empty yt_embed shortcode; the
     * player icon appears only when it ends up non-empty.
     */
    String videoPath="";
    /**
     * Post JSON passed in by the caller, rendered directly when no ID extra is given.
     */
    String toSingle="";
    /**
     * When non-empty, onResume fetches the post from the API instead of using toSingle.
     */
    String post_id="";

    /**
     * Filled during rendering as the title, a newline and the url; read by the floating button and
     * the WhatsApp share.
     */
    String shareText = "";
    String shareImage = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_single);
        setUpActivity();

        //listening for these channels here
        FirebaseMessaging.getInstance().subscribeToTopic("log");
        FirebaseMessaging.getInstance().subscribeToTopic("login");
        FirebaseMessaging.getInstance().subscribeToTopic("auth");
        FirebaseMessaging.getInstance().subscribeToTopic("save_post");
        FirebaseMessaging.getInstance().subscribeToTopic("new_article");
        FirebaseMessaging.getInstance().subscribeToTopic("new_post");



        fab = findViewById(R.id.fab);
        //getting intent data and initializing views
        if(getIntent().hasExtra("TO_SINGLE")){
            toSingle = getIntent().getStringExtra("TO_SINGLE");
        }
        // Both extras are optional; missing ones leave the empty-string defaults that onResume
        // checks.
        if(getIntent().hasExtra("ID")){
            post_id = getIntent().getStringExtra("ID");
        }
        imageView = findViewById(R.id.singleImage);
        sendComment = findViewById(R.id.sendComment);
        playerView = findViewById(R.id.playerView);
        singleTitle = findViewById(R.id.singleTitle);
        google_play = findViewById(R.id.google_play);
        dateFrom = findViewById((R.id.dateFrom));
        author = findViewById(R.id.author);
        singleContent = findViewById(R.id.singleContent);
        commentsCount = findViewById(R.id.commentsCount);
        viewCount = findViewById(R.id.viewCount);
        statusText = findViewById(R.id.statusText);
        commentText = findViewById(R.id.commentText);

        //setting typefaces
        singleTitle.setTypeface(FontLoader.getTypeface(this, 1));
        dateFrom.setTypeface(FontLoader.getTypeface(this, 0));
        author.setTypeface(FontLoader.getTypeface(this, 0));
        singleContent.setTypeface(FontLoader.getTypeface(this, 0));
        commentsCount.setTypeface(FontLoader.getTypeface(this, 0));
        viewCount.setTypeface(FontLoader.getTypeface(this, 0));
        commentText.setTypeface(FontLoader.getTypeface(this, 0));
        statusText.setTypeface(FontLoader.getTypeface(this, 0));
        google_play.setTypeface(FontLoader.getTypeface(this, 0));


        imageView.setVisibility(View.VISIBLE);

        // Tapping the comment status message dismisses it.
        statusText.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v){
                statusText.setVisibility(View.GONE);
            }
        });

        //facebook access Share
        callbackManager = CallbackManager.Factory.create();
        // The Facebook menu item shows its link through this dialog.
        shareDialog = new ShareDialog(this);

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, so the post is fetched or rendered again each time, and each
        // render also sends another view-count request.
        if(!post_id.equals("")) {
            // Spaces are stripped from the formatted URL, and an empty key is passed where the
            // other calls pass API_KEY.
            asyncTask = new APIRetrieve(progressBar, swipeContainer, getString(R.string.post_api_url, post_id).replace(" ", ""),"");
            asyncTask.delegate = this;
            asyncTask.execute();
        }else{
            createPostSinglefromObject(toSingle);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.main, menu);
        // Only the back, comments and two share items are shown; the generic share item is hidden,
        // plain-text sharing being offered by the floating button.
        if(menu != null){
            menu.findItem(R.id.action_back).setVisible(true);
            menu.findItem(R.id.action_comments).setVisible(true);
            menu.findItem(R.id.action_facebook).setVisible(true);
            menu.findItem(R.id.action_whatsapp).setVisible(true);
            menu.findItem(R.id.action_share).setVisible(false);
        }
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        boolean handled = false;
        if(id == R.id.action_back){
            onBackPressed();
            handled = true;
        }else if(id == R.id.action_comments){
            Intent intent = new Intent(this, CommentsActivity.class);
            intent.putExtra("COMMENTS",comments.toString());
            startActivity(intent);
            handled = true;
        }else if(id == R.id.action_facebook){
            // url stays null until a post has been rendered, so the dialog opens only after that
            // and only when the SDK can show link content; the item counts as handled either way.
            if (this.url != null && ShareDialog.canShow(ShareLinkContent.class)) {
                ShareLinkContent linkContent = new ShareLinkContent.Builder()
                        .setContentUrl(Uri.parse(this.url))
                        .build();
                shareDialog.show(linkContent);
            }
            handled = true;
        }else if(id == R.id.action_whatsapp){
            // Receives the text, image and link captured at render time.
            shareToapp("com.whatsapp", shareText, shareImage, this.url);
            handled = true;
        }
        else{
            handled = super.onOptionsItemSelected(item);
        }
        return  handled;
    }

    @Override
    public void processFinish(String output){
        // An empty body is only logged here; the tokener then fails on it and the exception is
        // caught below.
        if (output.isEmpty()){
            Log.v("ERROR", "No data recieved from the api");
        }

        JSONObject post = null;
        try{
            // The body must be a JSON object with a status field; a response without status throws
            // here before post is read, so nothing is rendered.
            JSONObject json = (JSONObject) new JSONTokener(output).nextValue();
            String status = json.getString("status");

            if(json.has("post")){
                post = json.getJSONObject("post");
            }

            // Post and view-count responses leave here before the comment-status handling; the
            // finally block still runs, so a response carrying post is rendered there.
            if(json.has("post_views_count") || json.has("post")){
                //initializing the views from the json
                return;
            }else if(status.equals("ok") || status.equals("pending")){
                // Both ok and pending count as a successful comment submission.
                statusText.setText(getString(R.string.comment_status_ok));
                statusText.setTextColor(this.getResources().getColor(R.color.colorGreenTint));
            }else if (status.equals("error")){
                statusText.setText(getString(R.string.comment_status_error));
                statusText.setTextColor(this.getResources().getColor(R.color.colorAccent));
            }
            // Reached only for comment responses: the input is cleared and the send button,
            // disabled when the comment was sent, is enabled again. Any other status leaves the
            // message text unchanged but still shows it.
            commentText.setText("");
            sendComment.setClickable(true);
            statusText.setVisibility(View.VISIBLE);
        }catch(Exception ex){
            Log.e("ERROR",ex.getMessage(),ex);
        } finally{
            // Runs after the early return too, so post data is rendered whether the try block
            // returned or threw after post was assigned.
            if(post != null){
                createPostSinglefromObject(post.toString());
            }
        }
    }
    /**
     * Parses one post and fills the screen. The typed getters throw JSONException when a key is
     * missing, so every key read here must exist; a missing one stops rendering at that point and
     * the exception is only printed.
     */
    public void createPostSinglefromObject(String toSingle){
        try{
            JSONObject jsonObject = new JSONObject(toSingle);
            final String id = jsonObject.getString("id");
            // Read only to require the type key; its value is not used.
            jsonObject.getString("type");
            String title = jsonObject.getString("title");
            // Stored in the field so later share actions see the latest post link.
            url = jsonObject.getString("url");
            String startDate = jsonObject.getString("date");
            String content = jsonObject.getString("content");
            String comments_count = jsonObject.getString("comment_count");
            comments = jsonObject.getJSONArray("comments");
            JSONArray categories = jsonObject.getJSONArray("categories");

            JSONObject custom_fields = jsonObject.getJSONObject("custom_fields");

            JSONObject authors = jsonObject.getJSONObject("author");
            JSONObject custom_shortcodes = jsonObject.getJSONObject("custom_shortcodes");



            // Cleared before the category loop so repeated renders do not accumulate titles.
            cats.clear();



            //images thumbnail
            JSONArray attachments = jsonObject.getJSONArray("attachments");
            JSONObject thumbnails = jsonObject.getJSONObject("thumbnail_images");
            // Prefers the full-size thumbnail, falls back to the first attachment, and stays null
            // when neither exists, in which case Picasso shows the placeholder.
            String img = null;
            if(thumbnails.has("full")){
                img = thumbnails.getJSONObject("full").getString("url");
            }else if(attachments.length() > 0){
                img = attachments.getJSONObject(0).getString("url");
            }

            if(custom_fields.has("td_post_video")){
                JSONObject td_post_video = custom_fields.getJSONObject("td_post_video");
                videoPath = td_post_video.getString("td_video");
            }
            // The shortcode is an empty string when unset; otherwise it must be an object, and its
            // values are only logged.
            if(!custom_shortcodes.get("SH_shemas_shema_images").equals("")){
                JSONObject shema_images = custom_shortcodes.getJSONObject("SH_shemas_shema_images");
                Iterator<String> keys = shema_images.keys();
                while(keys.hasNext()) {
                    String key = keys.next();
                    Log.v("output",shema_images.get(key).toString());
                }
            }

            // A non-empty yt_embed replaces any video path taken from the custom fields.
            if(!custom_shortcodes.getString("yt_embed").equals("")){
                videoPath = custom_shortcodes.getString("yt_embed");
            }
            if(!custom_shortcodes.getString("google_play").equals("")){
                // The package name is formatted into the playstore string and opened with
                // ACTION_VIEW when the button is pressed.
                final String google_play_pm = getString(R.string.playstore, custom_shortcodes.getString("google_play"));
                google_play.setVisibility(View.VISIBLE);
                google_play.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(Intent.ACTION_VIEW,Uri.parse(google_play_pm));
                        startActivity(intent);
                    }
                });
            }
            for(int c = 0 ; c < categories.length() ; c++){
                JSONObject category = categories.getJSONObject(c);
                cats.add(category.getString("title"));
            }
            /*
             * initializing the views with there values received from the apis
             * */


            Picasso.with(this).load(img).tag(getApplicationContext())
                    .placeholder(R.mipmap.no_image)
                    .error(R.mipmap.no_image)
                    .into(imageView);

            singleTitle.setText(title);
            dateFrom(startDate,dateFrom);
            author.setText(getResources().getString(R.string.author,authors.getString("name")));
            commentsCount.setText(getResources().getString(R.string.commentsCount,comments_count));
            // The count may arrive as a string or a number; it is parsed and incremented locally
            // so the screen counts this visit, for example a stored 41 displays as 42.
            int views = Integer.parseInt(custom_fields.get("post_views_count").toString()) + 1;
            custom_fields.put("post_views_count",views);
            viewCount.setText(getResources().getString(R.string.viewCount,custom_fields.get("post_views_count")));
            if(!content.equals("")){
                singleContent.setVisibility(View.VISIBLE);
                singleContent.setText(content);
            }
            sendComment.setOnClickListener(new View.OnClickListener(){
                @Override
                public void onClick(View v) {
                    // The email is fetched at click time; name is the text before the first @, so
                    // x@y becomes x, and an address without @ is used whole.
                    email = new UserEmailFetcher().getEmail(SingleActivity.this);
                    name = email.split("@")[0];
                    progressBar.setVisibility(View.VISIBLE);
                    // Stays disabled until processFinish handles the comment response, which
                    // blocks duplicate submissions meanwhile.
                    sendComment.setClickable(false);
                    // Name, email and comment text are URL-encoded first, so the space stripping
                    // only affects the formatted template and id.
                    asyncTask = new APIRetrieve(progressBar,swipeContainer, getString(R.string.send_comment_api_url,id,Uri.encode(name),Uri.encode(email),Uri.encode(commentText.getText().toString())).replace(" ",""),API_KEY);
                    asyncTask.delegate = SingleActivity.this;
                    asyncTask.execute();
                }
            });

            shareText = title+"\n"+url;
            shareImage = img;
            fab.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent sharingIntent = new Intent(Intent.ACTION_SEND);
                    sharingIntent.setType("text/plain");
                    sharingIntent.putExtra(Intent.EXTRA_TEXT, shareText);
                    startActivity(Intent.createChooser(sharingIntent, "Share article on"));
                }
            });
            // The player icon appears only when a video path was found; the YoutubePlayer screen
            // receives it as YOUTUBE_VIDEO_CODE.
            if(!videoPath.equals("")){
                playerView.setVisibility(View.VISIBLE);
                playerView.setOnClickListener(new View.OnClickListener(){
                    @Override
                    public void onClick(View view){
                        Intent intent = new Intent(SingleActivity.this, YoutubePlayer.class);
                        intent.putExtra("YOUTUBE_VIDEO_CODE", videoPath);
                        startActivity(intent);
                    }
                });
            }
            //Loading view api
            asyncTask = new APIRetrieve(progressBar,swipeContainer, getString(R.string.view_api_url,id).replace(" ",""),API_KEY);
            // The view-count request goes out after every successful render, and processFinish
            // returns early on responses holding post_views_count.
            asyncTask.delegate = SingleActivity.this;
            asyncTask.execute();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onBackPressed() {
        // When opened by post ID, MainActivity is started explicitly before this screen closes; in
        // every case the interstitial is shown first.
        if(getIntent().hasExtra("ID")){
            Intent intent = new Intent(SingleActivity.this,MainActivity.class);
            startActivity(intent);
        }
        admobLoader.showInterstitial();
        super.onBackPressed();
    }
}
