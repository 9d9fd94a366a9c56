/*
 * Splash screen that requests the first page of a category from the API while animating the layout
 * and logo, then opens MainActivity once the response arrives. processFinish writes a non-empty
 * response to a JSON cache file when the network is available and then starts the timer thread,
 * which StartAnimations must have created beforehand. onPause finishes the splash so it is left
 * behind.
 */
package com.sylatro.app.shemaelectrics;

import com.selrero.app.symbolelectriques.*;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.os.Bundle;
import android.util.Log;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;

public class Splash extends MasterActivity {

    /**
     * Created by StartAnimations and started only from processFinish, so the main screen opens
     * after the category response rather than after a delay.
     */
    Thread timer;
    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        Window window = getWindow();
        window.setFormat(PixelFormat.RGBA_8888);
    }
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);
        // No progress bar or swipe container is passed; the result comes back to processFinish.
        asyncTask = new APIRetrieve(null,null, getString(R.string.category_api_url,getString(R.string.category_id),API_PER_PAGE,OFFSET,getString(R.string.category_tax)).replace(" ",""),API_KEY);
        asyncTask.delegate = this;
        asyncTask.execute();
        // Has to assign timer before processFinish calls start on it.
        StartAnimations();
    }
    private void StartAnimations() {
        Animation anim = AnimationUtils.loadAnimation(this, R.anim.alpha);
        anim.reset();
        LinearLayout l=findViewById(R.id.activity_splash);
        l.clearAnimation();
        l.startAnimation(anim);

        anim = AnimationUtils.loadAnimation(this, R.anim.translate);
        anim.reset();
        ImageView iv = findViewById(R.id.logo);
        iv.clearAnimation();
        iv.startAnimation(anim);

        // started once the category data has been received
        timer = new Thread(){
            public void run(){
                    Intent intent = new Intent(Splash.this, MainActivity.class);
                    startActivity(intent);
            } };
    }
    @Override
    protected void onPause() {
        super.onPause();
        // Finishing on pause removes the splash once MainActivity covers it, so back does not
        // return here.
        finish();
    }
    @Override
    public void processFinish(String output){
        Log.v("output_process",output);
        if (output.isEmpty()){
            Log.v("ERROR", "No data recieved from the api");
        }
        // The cache file is written only for a non-empty body while the network is reported
        // available; timer starts regardless, even on an empty response.
        if(new AdmobLoader(this).isNetworkAvailable() && !output.isEmpty()){
            boolean isFileCreated =  create(this,getString(R.string.json) + ".json",output);
            if(isFileCreated){
                Log.v("output","file cache was created");
            }else{
                Log.v("output","error creating file cache");
            }

        }
        timer.start();
    }
}
