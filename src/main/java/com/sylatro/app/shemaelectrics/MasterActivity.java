/*
 * Base activity for the app's screens: setUpActivity wires the toolbar, drawer, swipe container,
 * ads and a daily notification alarm, and must run before processFinish because that step assigns
 * gridView and admobLoader. processFinish receives the API response text, swapping in the cached
 * JSON file when there is no network, and createPostsFromObjects parses it into four index-aligned
 * lists that feed the grid and later the single-post screen. Static helpers read and write that
 * cache in the app's files directory, and other methods format relative dates and send shares to a
 * chosen app.
 */
package com.sylatro.app.shemaelectrics;

import com.selrero.app.symbolelectriques.*;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.design.widget.NavigationView;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;
import org.json.JSONTokener;

public abstract class MasterActivity extends AppCompatActivity implements
        NavigationView.OnNavigationItemSelectedListener, AsyncResponse {

    /**
     * Shared views and helpers, assigned by setUpActivity; the subclass must have set a layout
     * containing these ids first.
     */
    Toolbar toolbar ;
    ProgressBar progressBar;
    LinearLayout linearLayout;
    DrawerLayout drawer;
    AdmobLoader admobLoader;
    APIRetrieve asyncTask;
    GridView gridView;
    SwipeRefreshLayout swipeContainer;

    /**
     * Paging state: API_PER_PAGE and OFFSET are shown here only being set; mLastFirstVisibleItem
     * is the grid position restored after each rebuild.
     */
    int API_PER_PAGE = 20;
    int OFFSET = 0;
    int PAGE = 0;
    int postCounter = 0;
    int mLastFirstVisibleItem ;

    /**
     * Set before a reload so that createPostsFromObjects rebinds the grid and clears the stored
     * post JSON before adding new rows.
     */
    Boolean isRefresh = false;

    String API_KEY = "";
    /**
     * Parallel lists: index i of each describes the same grid cell, and toSingle holds that post's
     * full JSON, or the same "nativeAd" marker for ad slots.
     */
    ArrayList<String> listTitles = new ArrayList<>();
    ArrayList<String> listCats = new ArrayList<>();
    ArrayList<String> images = new ArrayList<>();
    ArrayList<String> toSingle = new ArrayList<>();
    TextView no_result;

    public void setUpActivity(){
        /*
        Initialize the shared views, drawer, ads
        and the notification alarm of every activity
         */
        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        progressBar = findViewById(R.id.progressBar);
        gridView =  findViewById(R.id.gridView);
        drawer = findViewById(R.id.drawer_layout);
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(
                this, drawer, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        drawer.setDrawerListener(toggle);
        toggle.syncState();
        NavigationView navigationView = findViewById(R.id.nav_view);
        navigationView.setNavigationItemSelectedListener(this);
        // Resets paging so a freshly created screen starts at page 1 with nothing counted yet.
        OFFSET = 0 ;
        PAGE = 1 ;
        postCounter = 0 ;
        mLastFirstVisibleItem  = 0 ;
        admobLoader = new AdmobLoader(this);

        // check if we are not in the single post activity so display refresh swipe
        if ( getClass() != SingleActivity.class){
            swipeContainer = findViewById(R.id.swipeContainer);
            swipeContainer.setColorSchemeResources(R.color.colorAccent, R.color.colorTextColorDark, R.color.colorAccent, R.color.colorTextColorDark);
            if ( getClass() != (Object) MainActivity.class){
                swipeContainer.setRefreshing(false);
                swipeContainer.setVisibility(View.GONE);
            }

        }

        // Runs on every screen set-up; setNotifyAlarm itself skips the work if the alarm already
        // exists.
        setNotifyAlarm();
        linearLayout = findViewById(R.id.bannerAd);

        // SingleActivity gets a native-express ad and CommentsActivity gets none; every other
        // screen gets a banner.
        if ( getClass() != (Object) CommentsActivity.class && getClass() != SingleActivity.class)// banner ads will not be displayed in the comments activity.
            admobLoader.admobBanner(linearLayout);
        else if ( getClass() == SingleActivity.class)
            new AdmobLoader(this).nativeAdsExpress(linearLayout);
        // The toolbar's current title is re-shown through the custom bold title view, except on
        // SingleActivity.
        String title = String.valueOf(toolbar.getTitle());
        if ( getClass() != SingleActivity.class)
            setTitle(title);
    }

    /**
     * Replaces the action bar title with a custom TextView, white, bold, upper-cased and 15sp,
     * with the typeface from FontLoader index 0; DISPLAY_SHOW_CUSTOM turns off the default title
     * so only this view shows.
     */
    public void setTitle(String title){
        TextView titleTV = new TextView(this);
        titleTV.setText(title);
        titleTV.setTypeface(null, Typeface.BOLD);
        titleTV.setLayoutParams(new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT));
        titleTV.setTextSize(15);
        titleTV.setGravity(Gravity.LEFT | Gravity.START);
        titleTV.setAllCaps(true);
        titleTV.setTextColor(Color.WHITE);
        titleTV.setTypeface(FontLoader.getTypeface(this.getApplicationContext(),0));
        getSupportActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        getSupportActionBar().setCustomView(titleTV);
    }

    @Override
    public void onBackPressed() {
        // In CommentsActivity back goes straight to the default handling; elsewhere an open drawer
        // is closed first and the activity is left open.
        if ( getClass() !=  (Object) CommentsActivity.class){
            DrawerLayout drawer = findViewById(R.id.drawer_layout);
            if (drawer.isDrawerOpen(GravityCompat.START)) {
                drawer.closeDrawer(GravityCompat.START);
            } else {
                super.onBackPressed();
            }
        }
        else
            super.onBackPressed();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.main, menu);
        // The back action is hidden only on MainActivity.
        if ( getClass() ==  (Object) MainActivity.class && menu != null){
            MenuItem item = menu.findItem(R.id.action_back);
            item.setVisible(false);
        }
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // Returns true for the share and back actions it handles; other ids go to the superclass.
        if (id == R.id.action_share) {
            shareMethod();
        }
        else if (id == R.id.action_back) {
            onBackPressed();
        }
        else
            return super.onOptionsItemSelected(item);
        return true;
    }

    @SuppressWarnings("StatementWithEmptyBody")
    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == R.id.nav_share) {
            shareMethod();
        }
        else if (id == R.id.nav_rating) {
            // The rating and more-apps items first try a market-scheme link; if no installed app
            // can open it, ActivityNotFoundException triggers the web link fallback.
            try {
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(getString(R.string.market, getPackageName())));
                startActivity(intent);
            } catch (ActivityNotFoundException e) {
                Intent intent = new Intent(Intent.ACTION_VIEW,Uri.parse(getString(R.string.playstore, getPackageName())));
                startActivity(intent);
            }
        }
        else if (id == R.id.nav_moreapps) {
            try {
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(getString(R.string.marketdevloper, getString(R.string.developer))));
                startActivity(intent);
            } catch (ActivityNotFoundException e) {
                Intent intent = new Intent(Intent.ACTION_VIEW,Uri.parse(getString(R.string.playstoredeveloper, getString(R.string.developer))));
                startActivity(intent);
            }
        }
        // The drawer is closed after any navigation item, including ids handled by none of the
        // branches.
        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        drawer.closeDrawer(GravityCompat.START);
        return true;
    }

    /**
     * Builds the share text from the share_msg format with the app name and a store link made from
     * this package name, and lets the user pick the target app through a chooser.
     */
    public void shareMethod(){
        String packageName = getApplicationContext().getPackageName();
        String applink = "https://play.google.com/store/apps/details?id=" + packageName;
        String message = getResources().getString(R.string.share_msg, getString(R.string.app_name),applink);

        Intent share = new Intent(Intent.ACTION_SEND);
        share.setType("text/plain");
        share.putExtra(Intent.EXTRA_TEXT, message);
        startActivity(Intent.createChooser(share, "شاركي التطبيق على"));
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Repeats the alarm check when the activity is destroyed.
        this.setNotifyAlarm();
    }
    public void setNotifyAlarm() {
        // schedule the daily alarm only if it is not scheduled yet
        boolean alarmUp = PendingIntent.getBroadcast(this, 0, new Intent(getApplicationContext(), MyReceiver.class), PendingIntent.FLAG_NO_CREATE) == null;

        if (alarmUp) {
            Intent intentAlarm = new Intent(getApplicationContext(), MyReceiver.class);
            PendingIntent pendingIntent = PendingIntent.getBroadcast(this, 0, intentAlarm, 0);
            Calendar calendarAlarm = Calendar.getInstance();
            calendarAlarm.setTimeInMillis(System.currentTimeMillis());
            // The first broadcast fires one hour from now, then repeats every 1000 * 60 * 60 * 24
            // = 86,400,000 ms, one day.
            calendarAlarm.add(Calendar.HOUR, 1);
            AlarmManager am = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
            am.setRepeating(
                    AlarmManager.RTC_WAKEUP,
                    calendarAlarm.getTimeInMillis(),
                    1000 * 60 * 60 * 24,
                    pendingIntent);
        }
    }
    /**
     * Converts dp to pixels with the screen density and truncates; for example 16 dp at density
     * 2.0 gives 32 px, and 10 dp at 1.5 gives 15 px.
     */
    public static int getPixelValue(Context context, int dp) {
        Resources resources = context.getResources();
        return (int) TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP,
                dp,
                resources.getDisplayMetrics()
        );
    }

    @Override
    public void processFinish(String output){
        // An empty response is only logged; parsing still goes ahead with it.
        if ( output.isEmpty())
            Log.v("ERROR","No data recieved from the api");
        // Offline, the response is replaced by the cached file named by the json string resource;
        // read returns null when that file is missing or unreadable.
        if ( admobLoader.isNetworkAvailable() == false){
            output = read(this,getString(R.string.json) + ".json");
        }

        // put posts into objects
        createPostsFromObjects(output);
    }
    public void createPostsFromObjects(String output){
        // On refresh the grid gets a new adapter over the lists, the adapter is cleared, the
        // stored post JSON is emptied and OFFSET is set to 20.
        if ( isRefresh == true){
            ListAdapter adapter = new ListAdapter(this, listTitles, listCats,images);
            gridView.setAdapter(adapter);
            adapter.clear();
            toSingle.clear();
            isRefresh = false ;
            OFFSET = 20;
        }
        try {
            JSONObject o = (JSONObject) new JSONTokener(output).nextValue();
            // The status and pages values are discarded, but getString throws if either key is
            // missing, which sends control to the catch block before any post is added.
            o.getString("status");
            String count = o.getString("count");
            o.getString("pages");
            JSONArray posts = o.getJSONArray("posts");
            // The total count from the response; the grid is rebuilt in the finally block only
            // when it is above zero.
            postCounter = Integer.parseInt(count);
            //capture the data from json and send it to the adapter
            for (int i = 0; i < posts.length(); i++) {

                // The full post JSON is stored before the fields are read, so the single screen
                // receives the whole object.
                toSingle.add(posts.getJSONObject(i).toString());
                JSONObject post = posts.getJSONObject(i);
                String postId = post.getString("id");
                String title = post.getString("title");
                String image = "";
                String category = "";

                // Only the first attachment's url and the first category's title are kept; without
                // them the cell gets an empty string.
                if (post.has("attachments") && post.getJSONArray("attachments").length() > 0) {
                    JSONArray attachments = post.getJSONArray("attachments");
                    JSONObject postimage = attachments.getJSONObject(0);
                    image = postimage.getString("url");
                }

                JSONArray cats = post.getJSONArray("categories");
                if ( cats.length() > 0){
                    JSONObject categoryRow = cats.getJSONObject(0);
                    category = categoryRow.getString("title");
                }

                listTitles.add(title);
                listCats.add(category);
                images.add(image);
                // insert a native ad slot after every third post when online
                if(i % 3 == 0 && i != 0 && admobLoader.isNetworkAvailable()) {
                    listTitles.add("nativeAd");
                    listCats.add("nativeAd");
                    images.add("nativeAd");
                    toSingle.add("nativeAd");
                }
            }
        } catch (Exception e) {
            // Any parse error ends the loop early; rows added up to that point stay in the lists.
            Log.e("ERROR", e.getMessage(), e);
        }
        finally {
            // Runs even after a parse error, so whatever rows were collected are shown, and the
            // grid scrolls back to mLastFirstVisibleItem.
            if ( postCounter > 0 ){
                ListAdapter adapter = new ListAdapter(this, listTitles,listCats,images);
                gridView.setAdapter(adapter);
                adapter.notifyDataSetChanged();
                gridView.setSelection(mLastFirstVisibleItem);
                gridView.setSmoothScrollbarEnabled(true);
                gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, final View view, int position, long id) {
                        // Taps on ad slots are ignored; other taps open SingleActivity with that
                        // post's JSON under the TO_SINGLE extra.
                        if ( listTitles.get(position).equals("nativeAd") == false){
                            Intent StartSingleActivity = new Intent (MasterActivity.this,SingleActivity.class);
                            StartSingleActivity.putExtra("TO_SINGLE",toSingle.get(position));
                            startActivity(StartSingleActivity);
                        }
                    }
                });
            }
        }
    }

    /**
     * Reads a file from the app's private files directory and joins its lines with no separator
     * between them; returns null if the file is missing or cannot be read.
     */
    public static String read(Context context,String fileName){
        try {
            FileInputStream fis = context.openFileInput(fileName);
            InputStreamReader isr = new InputStreamReader(fis);
            BufferedReader bufferedReader = new BufferedReader(isr);
            StringBuilder sb = new StringBuilder();
            String line;
            while ((line = bufferedReader.readLine()) != null) {
                sb.append(line);
            }
            return sb.toString();
        }
        catch (FileNotFoundException e) { }
        catch (IOException e) { }

        return null;
    }

    /**
     * Writes the text to a private file, replacing any earlier contents; a null string leaves an
     * empty file, and the method returns false only when opening or writing fails.
     */
    public static boolean create(Context context,String fileName,String jsonString){
        boolean success = false;
        FileOutputStream fos;

        try {
            fos = context.openFileOutput(fileName, Context.MODE_PRIVATE);
            if (jsonString != null) {
                fos.write(jsonString.getBytes());
            }
            fos.close();
            success = true;
        }
        catch (FileNotFoundException e) { }
        catch (IOException e) { }
        return success;
    }

    /**
     * Checks the same files directory that openFileInput and openFileOutput use.
     */
    public static boolean isFilePresent(Context context, String fileName) {
        String path = context.getFilesDir().getAbsolutePath() + "/" + fileName;
        File file = new File(path);
        return file.exists();
    }

    /**
     * Returns the text from one character after the first firstWord up to the first endWord; for
     * "[abc]" with "[" and "]" this gives substring(1, 4) = "abc". If endWord is absent, indexOf
     * returns -1 and substring throws.
     */
    public static String extractString(String text,String firstWord, String endWord){
        return text.substring(text.indexOf(firstWord) + 1, text.indexOf(endWord));
    }

    public void dateFrom(String startDate, TextView dateText){
        String dateDiff = null;

        SimpleDateFormat dates = new SimpleDateFormat("yyyy-MM-dd hh:mm:ss",Locale.getDefault());

        try {
            Date mDate = dates.parse(startDate);
            //Get time difference in milliseconds
            Date Now = Calendar.getInstance().getTime();
            // Math.abs counts dates in the future the same way as past ones.
            long timeDifference = Now.getTime() - mDate.getTime();
            // Whole days are found by dividing by 86,400,000 ms and dropping the remainder.
            long days = Math.abs(timeDifference) / (24 * 60 * 60 * 1000);
            int value = (int) days;

            // Up to 31 days shows the day count; 100 days shows 100/31 = 3 months; 800 days shows
            // 800/365 = 2 years.
            if( value <= 31){
                // The format strings are looked up by name at runtime through getIdentifier.
                dateDiff = getResources().getString(
                        getResources().getIdentifier("dateFromDay", "string", getPackageName()),
                        value
                );
            }
            else if (value > 31 && value < 365){
                dateDiff =  getResources().getString(
                        getResources().getIdentifier("dateFromMonth", "string", getPackageName()),
                        value/31
                );
            }
            else if (value >= 365){
                dateDiff =  getResources().getString(
                        getResources().getIdentifier("dateFromYear", "string", getPackageName()),
                        value/365
                );
            }

            dateText.setText(dateDiff);
        } catch (Exception exception) {
            // If parsing fails, the exception is logged and dateText keeps its earlier text.
            Log.v("outout", "exception " + exception);
        }
    }

    public void shareToapp(String packageName,String msg , String image,String url){
        Intent intent;
        Uri uri = null;
        try{
            // Downloads and decodes the image, then saves it to the media store so the target app
            // can read it by content URI; any IOException leaves uri null and the share is still
            // sent.
            InputStream input = new URL(image).openStream();
            Bitmap bmp = BitmapFactory.decodeStream(input);
            if (bmp == null) throw new IOException("Not an image: " + image);
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            bmp.compress(Bitmap.CompressFormat.JPEG, 100, bytes);
            String path = MediaStore.Images.Media.insertImage(getContentResolver(), bmp, "Title", null);
            uri = Uri.parse(path);
        } catch (IOException e) {
            e.printStackTrace();
        }

        intent = new Intent(Intent.ACTION_SEND);
        intent.setType("image/*");

        // For that single package the link is sent as text; every other package gets the message.
        if (TextUtils.equals(packageName, "com.facebook.katana")) {
            intent.putExtra(Intent.EXTRA_TEXT, url);
        }else{
            intent.putExtra(Intent.EXTRA_TEXT, msg);
        }

        intent.putExtra(Intent.EXTRA_STREAM, uri);
        // setPackage sends the intent only to the named app, so startActivity throws
        // ActivityNotFoundException when that app is missing.
        intent.setPackage(packageName);
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        intent.setType("image/*");
        String appName = null;
        // appName is used only in the toast; any package other than the one compared here is given
        // the second label.
        if(TextUtils.equals(packageName, "com.whatsapp")) {
            appName = "Whatsapp";
        }else{
            appName = "Facebook";
        }

        try {
            startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(this, appName+" have not been installed.",
                    Toast.LENGTH_SHORT).show();
        }
    }
}
