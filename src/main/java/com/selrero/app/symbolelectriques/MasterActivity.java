/*
 * Shared base for the app's screens: setUpActivity wires up the toolbar, drawer, pull-to-refresh
 * view, ad slot and repeating alarm, and checks the concrete subclass (MainActivity,
 * SingleActivity, CommentsActivity) to decide which of these apply. Post data arrives through
 * processFinish, the AsyncResponse callback. When there is no network it swaps in a cached JSON
 * file from internal storage, then createPostsFromObjects parses the data into four parallel lists
 * that feed a grid adapter. A tap on a grid cell sends that cell's raw post JSON to
 * SingleActivity. Static helpers read, write and test for cached files, convert dp to pixels and
 * cut substrings, while instance helpers format elapsed dates and share content to a named app.
 */
package com.selrero.app.symbolelectriques;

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

/**
 * Subclasses must call setUpActivity after their layout is set, since it looks every view up by
 * id. The fields below are shared state that createPostsFromObjects fills and the grid reads.
 */
@SuppressWarnings({"deprecation", "ResultOfMethodCallIgnored"})
public abstract class MasterActivity extends AppCompatActivity implements NavigationView.OnNavigationItemSelectedListener, AsyncResponse {
    Toolbar toolbar;
    ProgressBar progressBar;
    GridView gridView;
    DrawerLayout drawer;
    AdmobLoader admobLoader;
    LinearLayout linearLayout;
    SwipeRefreshLayout swipeContainer;
    TextView no_result;
    APIRetrieve asyncTask;
    // Paging values: setUpActivity resets OFFSET to 0 and PAGE to 1, and a refresh pass in
    // createPostsFromObjects sets OFFSET to 20, one page of API_PER_PAGE.
    int API_PER_PAGE = 20;
    int OFFSET = 0;
    int PAGE = 0;
    // Holds the "count" value of the last parsed response; the grid is rebuilt only when it is
    // above zero.
    int postCounter = 0;
    // When true, the next parse first clears toSingle and resets OFFSET before adding posts, then
    // turns itself off.
    Boolean isRefresh = false;
    String API_KEY = "";
    // Grid position handed to setSelection after each rebuild, so the view returns to this item
    // instead of the top.
    int mLastFirstVisibleItem;

    // Parallel lists: one index across all four describes one grid cell, including "nativeAd"
    // placeholder cells, so each post or placeholder must be added to all four to keep click
    // positions aligned.
    ArrayList<String> listTitles = new ArrayList<>();
    ArrayList<String> listCats = new ArrayList<>();
    ArrayList<String> images = new ArrayList<>();
    ArrayList<String> toSingle = new ArrayList<>();


    public void setUpActivity() {
        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        progressBar = findViewById(R.id.progressBar);
        gridView = findViewById(R.id.gridView);
        drawer = findViewById(R.id.drawer_layout);

        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(
                this, drawer, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        drawer.setDrawerListener(toggle);
        toggle.syncState();

        NavigationView navigationView = findViewById(R.id.nav_view);
        navigationView.setNavigationItemSelectedListener(this);

        // Every screen starts from the first page with no posts counted and the grid at position
        // zero.
        OFFSET = 0;
        PAGE = 1;
        postCounter = 0;
        mLastFirstVisibleItem = 0;
        admobLoader = new AdmobLoader(MasterActivity.this);
        // SingleActivity never looks up a swipe container; other screens except MainActivity keep
        // it hidden and not refreshing.
        if (this.getClass() != SingleActivity.class) {
            swipeContainer = findViewById(R.id.swipeContainer);
            swipeContainer
                    .setColorSchemeResources(
                            R.color.colorAccent,
                            R.color.colorTextColorDark,
                            R.color.colorAccent,
                            R.color.colorTextColorDark);
            if (this.getClass() != MainActivity.class) {
                swipeContainer.setRefreshing(false);
                swipeContainer.setVisibility(View.GONE);
            }
        }

        // Calling this on every setup and again in onDestroy does no harm, because setNotifyAlarm
        // only schedules when no matching alarm exists.
        setNotifyAlarm();

        //banner
        linearLayout = findViewById(R.id.bannerAd);
        // CommentsActivity gets no ad, SingleActivity gets the native express ad, and every other
        // screen gets the banner.
        if (this.getClass() != CommentsActivity.class && this.getClass() != SingleActivity.class) {
            admobLoader.admobBanner(linearLayout);
        } else if (this.getClass() == SingleActivity.class) {
            admobLoader.nativeAdsExpress(linearLayout);
        }

        //seTtitle
        String title = String.valueOf(toolbar.getTitle());
        if (this.getClass() != SingleActivity.class) {
            setTitle(title);
        }
    }

    /* SetTitle
     *
     * Set og Default Titel for Toolbar
     *
     * @return void
     *
     * */
    public void setTitle(String title) {
        // Overloads the platform setTitle(CharSequence) with a String version that builds a bold,
        // all-caps, white TextView in the font FontLoader returns for index 0, then installs it in
        // the action bar.
        TextView textView = new TextView(this);
        textView.setText(title);
        textView.setTypeface(null, Typeface.BOLD);
        textView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        textView.setTextSize(15);
        textView.setGravity(Gravity.START);
        textView.setAllCaps(true);
        textView.setTextColor(Color.WHITE);
        textView.setTypeface(FontLoader.getTypeface(getApplicationContext(), 0));
        // Passing only DISPLAY_SHOW_CUSTOM turns every other display option off, so the default
        // title is hidden and only this view shows.
        getSupportActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        getSupportActionBar().setCustomView(textView);
    }

    @Override
    public void onBackPressed() {
        // On CommentsActivity the drawer is not looked up; elsewhere an open drawer is closed
        // first and a second press leaves the screen.
        if (this.getClass() != CommentsActivity.class) {
            DrawerLayout drawer = findViewById(R.id.drawer_layout);
            if (drawer.isDrawerOpen(GravityCompat.START)) {
                drawer.closeDrawer(GravityCompat.START);
            } else {
                super.onBackPressed();
            }
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.main, menu);
        // MainActivity hides the back action; other screens keep it, and it routes to
        // onBackPressed.
        if (this.getClass() == MainActivity.class && menu != null) {
            MenuItem item = menu.findItem(R.id.action_back);
            item.setVisible(false);
        }
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == R.id.action_share) {
            shareMethod();
            return true;
        } else if (id == R.id.action_back) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @SuppressWarnings("StatementWithEmptyBody")
    @Override
    public boolean onNavigationItemSelected(MenuItem menuItem) {
        int id = menuItem.getItemId();

        if (id == R.id.nav_share) {
            shareMethod();
        } else if (id == R.id.nav_rating) {
            // Tries the store-app URI first and falls back to the web URI when no app can open it;
            // the same pattern is used for the developer page below.
            try {
                Intent intent = new Intent(Intent.ACTION_VIEW,
                        Uri.parse(getString(R.string.market, getPackageName())));
                startActivity(intent);
            } catch (ActivityNotFoundException e) {
                Intent intent = new Intent(Intent.ACTION_VIEW,
                        Uri.parse(getString(R.string.playstore, getPackageName())));
                startActivity(intent);
            }
        } else if (id == R.id.nav_moreapps) {
            try {
                Intent intent = new Intent(Intent.ACTION_VIEW,
                        Uri.parse(getString(R.string.marketdevloper, getString(R.string.developer))));
                startActivity(intent);
            } catch (ActivityNotFoundException e) {
                Intent intent = new Intent(Intent.ACTION_VIEW,
                        Uri.parse(getString(R.string.playstoredeveloper, getString(R.string.developer))));
                startActivity(intent);
            }
        }

        // The drawer closes after any item, including ids that match none of the branches.
        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        drawer.closeDrawer(GravityCompat.START);
        return true;
    }

    /*
     *
     *  Share Method
     *
     *  return void
     *
     * */

    public void shareMethod() {
        // The store link is built from this app's package name and formatted into share_msg
        // together with the app name.
        String packageName = getApplicationContext().getPackageName();
        String applink = "https://play.google.com/store/apps/details?id="+packageName;
        String message = getResources().getString(R.string.share_msg, getString(R.string.app_name), applink);
        Intent i = new Intent(Intent.ACTION_SEND);
        i.setType("text/plain");
        i.putExtra(Intent.EXTRA_TEXT, message);
        startActivity(Intent.createChooser(i, "شاركي التطبيق على"));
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
        // Re-checks the alarm when the screen is torn down, so it stays scheduled even if it was
        // cancelled while the screen was open.
        setNotifyAlarm();
    }

    /*
     *
     *  setNotifyAlarm Methos
     *
     *  return void
     *
     * */

    public void setNotifyAlarm() {
        // true when no alarm has been scheduled yet
        boolean alarmUp = (PendingIntent.getBroadcast(this, 0,
                new Intent(getApplicationContext(), MyReceiver.class),
                PendingIntent.FLAG_NO_CREATE) == null);
        // Example: called at 10:00, the first broadcast to MyReceiver fires at 11:00, then about
        // every 24 hours; RTC_WAKEUP wakes the device for it. Request code 0 and the same intent
        // must match the FLAG_NO_CREATE lookup above, or duplicates would be scheduled.
        if (alarmUp) {
            Intent intentAlarm = new Intent(getApplicationContext(), MyReceiver.class);
            PendingIntent pendingIntent = PendingIntent.getBroadcast(this, 0, intentAlarm, 0);
            Calendar calendarAlarm = Calendar.getInstance();
            calendarAlarm.setTimeInMillis(System.currentTimeMillis());
            calendarAlarm.add(Calendar.HOUR, 1);
            AlarmManager alarmManager = (AlarmManager) getSystemService(ALARM_SERVICE);
            alarmManager.setRepeating(AlarmManager.RTC_WAKEUP, calendarAlarm.getTimeInMillis(),
                    AlarmManager.INTERVAL_DAY, pendingIntent);
        }
    }

    /*
       * Function to convert DP to PX
       *
       * return int
       *
       * */
    public static int getPixelValue(Context context, int dp) {
        // Example: 16 dp on a screen with density 2.0 gives 32.0, cast to 32; fractional results
        // are truncated, not rounded.
        Resources resources = context.getResources();
        return (int) TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP,
                dp,
                resources.getDisplayMetrics()
        );
    }

	@Override
    public void processFinish(String output) {
        // An empty response is only logged; it is still passed on, or replaced by the cached file
        // when offline.
        if (output.isEmpty()) Log.v("ERROR", "No data recieved from the api");
        // With no network the response is ignored and the cached file named by R.string.json plus
        // ".json" is parsed instead; read returns null if that file is missing.
        String finalOutput = (!admobLoader.isNetworkAvailable()) ?
                read(this, getString(R.string.json) + ".json") : output;
        createPostsFromObjects(finalOutput);
    }

	/*
	 *
	 *  createPostsFromObjects
	 *
	 *  @return void
	 *
	 * */

	public void createPostsFromObjects(String output) {
		// A refresh builds and attaches a fresh adapter over the shared lists and clears toSingle
		// before the new page is appended.
		if (this.isRefresh) {
			ListAdapter adapter = new ListAdapter(this, listTitles, listCats, images);
			gridView.setAdapter(adapter);
			adapter.clear();
			toSingle.clear();
			this.isRefresh = false;
			OFFSET = 20;
		}
		try {
			// Expects a top-level object with status, count, pages and posts; a missing key
			// throws, the catch below logs it, and the lists keep whatever was added before the
			// failure.
			JSONObject jsonObject = (JSONObject) new JSONTokener(output).nextValue();
			String status = jsonObject.getString("status");
			String count = jsonObject.getString("count");
			String pages = jsonObject.getString("pages");
			JSONArray postsArray = jsonObject.getJSONArray("posts");
			String category = "";
			// count comes from the response rather than postsArray.length(), and it alone decides
			// whether the finally block rebuilds the grid.
			postCounter = Integer.parseInt(count);
			for (int i = 0; i < postsArray.length(); i++) {
				// The raw post JSON is stored first, so toSingle gets this entry even if a later
				// field of the post fails to parse.
				toSingle.add(postsArray.getJSONObject(i).toString());
				JSONObject post = postsArray.getJSONObject(i);
				String id = post.getString("id");
				String title = post.getString("title");
				String image = "";
				// Only the first attachment's url is used; posts without attachments get an empty
				// image string.
				if (post.has("attachments") && post.getJSONArray("attachments").length() > 0) {
					JSONArray attachments = post.getJSONArray("attachments");
					image = attachments.getJSONObject(0).getString("url");
				}
				JSONArray categories = post.getJSONArray("categories");
				// Only the first category's title is shown, and the value is reset to empty for
				// posts with none, so it never carries over from the previous post.
				if (categories.length() > 0) {
					category = categories.getJSONObject(0).getString("title");
				} else {
					category = "";
				}
				listTitles.add(title);
				listCats.add(category);
				images.add(image);
				// While online, a placeholder follows the posts at indexes 3, 6, 9 and so on.
				// Example: 7 posts give p0 p1 p2 p3 ad p4 p5 p6 ad, nine cells in all.
				if (i % 3 == 0 && i != 0 && ( admobLoader.isNetworkAvailable() == true)) {
					listTitles.add("nativeAd");
					listCats.add("nativeAd");
					images.add("nativeAd");
					toSingle.add("nativeAd");
				}
			}
		}catch (Exception e) {
			Log.e("ERROR", e.getMessage(),e);
		}finally{
            // Runs after both success and failure, so a partially parsed page is still shown when
            // count was read as positive.
            if(postCounter > 0) {
                final ListAdapter adapter = new ListAdapter(this, listTitles, listCats, images);
                gridView.setAdapter(adapter);
                adapter.notifyDataSetChanged();
                gridView.setSelection(mLastFirstVisibleItem);
                gridView.setSmoothScrollbarEnabled(true);
            /* Click to open SingleActivity
             *
             * @return void
             *
             * */

                gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        // Placeholder cells are ignored; any other cell passes the toSingle entry
                        // at the same position, which holds only because placeholders were added
                        // to all four lists.
                        if(!listTitles.get(position).equals("nativeAd")) {
                            Intent StartSingleActivity = new Intent(MasterActivity.this, SingleActivity.class);
                            StartSingleActivity.putExtra("TO_SINGLE", toSingle.get(position));
                            startActivity(StartSingleActivity);
                        }
                    }
                });
            }
        }
	}

 /*
       * Read JSON  FUNCTIONS
       *
       * return the JSON FILE content or null
       *
       * */


	 public static String read(Context context, String fileName) {
		 try {
			 // Reads from the app's private files directory, the same place create writes to.
			 FileInputStream fis = context.openFileInput(fileName);
			 InputStreamReader isr = new InputStreamReader(fis);
			 BufferedReader bufferedReader = new BufferedReader(isr);
			 StringBuilder sb = new StringBuilder();
			 String line;
			 // readLine drops line breaks, so lines are joined with no separator; JSON still
			 // parses because those breaks are only whitespace.
			 while ((line = bufferedReader.readLine()) != null) {
				 sb.append(line);
			 }
			 return sb.toString();
		 } catch (FileNotFoundException e) {
		 } catch (IOException e) {
		 }
		 // Both a missing file and a read error end here and give null.
		 return null;
	 }
	 /*
		     * CREATE JSON FILE
		     *
		     **/
	 public static boolean create(Context context, String fileName, String jsonString) {
		 FileOutputStream fos;

		 try {
			 // MODE_PRIVATE replaces any existing file; a null jsonString leaves an empty file and
			 // still returns true. getBytes uses the platform default charset, which read's reader
			 // also uses.
			 fos = context.openFileOutput(fileName, Context.MODE_PRIVATE);
			 if (jsonString != null) {
				 fos.write(jsonString.getBytes());
			 }
			 fos.close();
			 return true;
		 } catch (FileNotFoundException fileNotFound) {
			 return false;
		 } catch (IOException ioException) {
			 return false;
		 }

	 }

	 /*
	       * isFilePresent FUNCTIONS
	       *
	       * return whether the JSON FILE exists
	       *
	       **/

	 public static boolean isFilePresent(Context context, String fileName) {
		 // Builds the same path openFileOutput and openFileInput use, so it reports whether create
		 // has written the file.
		 String path = context.getFilesDir().getAbsolutePath() + "/" + fileName;
		 File file = new File(path);
		 return file.exists();
	 }

    /*
     *
     *  extractString Methos
     *
     *  return String
     *
     * */

    public static String extractString(String content,String from,String to){
        // Starts one character past the first match of from and stops at the first match of to.
        // Example: "a[b]c" with "[" and "]" gives indexes 2 to 3, so "b". If to is not found or
        // lies before that start, substring throws.
        return (content.substring(content.indexOf(from) + 1, content.indexOf(to)));
    }

    /*
     *
     *  dateFrom Methos
     *
     *  return void
     *
     * */

    public void dateFrom(String startDate, TextView dateText) {

        // The input must match this pattern; anything else throws at parse time and lands in the
        // catch below.
        SimpleDateFormat dates = new SimpleDateFormat("yyyy-MM-dd hh:mm:ss", Locale.getDefault());
        try {

            String dateFrom = null;
            Date date1 = dates.parse(startDate);
            Date date2 = Calendar.getInstance().getTime();

            // Math.abs makes future dates count the same as past ones; the division truncates to
            // whole days.
            long differenceDates = Math.abs(date1.getTime() - date2.getTime()) / (24 * 60 * 60 * 1000);
            int diff = (int) differenceDates;

            // Example: 20 days uses dateFromDay with 20; 100 days uses dateFromMonth with 100/31 =
            // 3; 800 days uses dateFromYear with 800/365 = 2.
            if (diff <= 31)
                dateFrom = getResources().getString(getResources().getIdentifier("dateFromDay", "string", getPackageName()), diff);
            else if (diff > 31 && diff < 365) {
                dateFrom = getResources().getString(getResources().getIdentifier("dateFromMonth", "string", getPackageName()), diff / 31);

            } else if (diff >= 365) {
                dateFrom = getResources().getString(getResources().getIdentifier("dateFromYear", "string", getPackageName()), diff / 365);
            }

            dateText.setText(dateFrom);

        } catch (Exception exception) {
            // On failure the TextView keeps its previous text.
            Log.v("outout", "exception " + exception);

        }

    }

    /*
     *
     *  shareToapp Methos
     *
     *  return @void
     *
     * */

    public void shareToapp(String packageName,String msg,String image,String url){
        // Downloads the image on the calling thread and saves it to the shared media store, so the
        // target app can read it through the returned content URI.
        Uri uri = null;
        try {
            URL url_image = new URL(image);
            Bitmap bmp = BitmapFactory.decodeStream(url_image.openStream());
            if (bmp == null) throw new IOException("Not an image: " + image);
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            bmp.compress(Bitmap.CompressFormat.JPEG, 100, bytes);
            String path = MediaStore.Images.Media.insertImage(getContentResolver(), bmp, "Title", null);
            // If the download or decoding fails, uri stays null and the intent is still sent with
            // text only.
            uri = Uri.parse(path);
        } catch (IOException e) {
            e.printStackTrace();
        }
        final Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("image/*");
        // Only for the first package name compared does the text extra carry the url; every other
        // package gets msg.
        if (TextUtils.equals(packageName,"com.facebook.katana"))
            intent.putExtra(Intent.EXTRA_TEXT, url);
        else
            intent.putExtra(Intent.EXTRA_TEXT, msg);
        intent.putExtra(Intent.EXTRA_STREAM, uri);
        // Setting the package skips the chooser and sends straight to that app, together with read
        // permission on the image URI.
        intent.setPackage(packageName);
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        intent.setType("image/*");
        String appName;
        if(TextUtils.equals(packageName, "com.whatsapp")){
            appName= "Whatsapp";
        }else{
            appName= "Facebook";
        }
        // When the target app is not installed, a toast names it instead of the app crashing.
        try {
            startActivity(intent);
        }catch (ActivityNotFoundException e){
            Toast.makeText(this,appName+" have not been installed.", Toast.LENGTH_SHORT).show();
        }
    }


}
