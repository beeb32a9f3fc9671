/*
 * Shows a splash screen while it downloads the remote app config, and always moves on to
 * MainActivity afterwards. The request's success and error listeners both end in applyAppConfig.
 * It stores the parsed config in AppPreferences and passes the year_setting array to SongListCache
 * before opening the main screen. An error or empty body skips storing, so the config already
 * saved stays untouched.
 */
package com.obsalio.chineselisteningpodcast.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.obsalio.chineselisteningpodcast.CrashReporter;
import com.obsalio.chineselisteningpodcast.R;
import com.obsalio.chineselisteningpodcast.manager.RequestQueueHolder;
import com.obsalio.chineselisteningpodcast.manager.data.SongListCache;
import com.obsalio.chineselisteningpodcast.model.config.AppConfigData;
import com.obsalio.chineselisteningpodcast.storage.AppPreferences;

import org.json.JSONException;
import org.json.JSONObject;

public class SplashActivity extends AppCompatActivity {

    private String tag = getClass().getSimpleName();
    private AppPreferences appPreferences;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);
        // Must be set before the request is queued, since the listeners write config through it.
        appPreferences = AppPreferences.getInstance(this);

        fetchAppConfig();
    }

    private void fetchAppConfig() {
        String url = "http://config.example/transcript/_config/chinese_listen/android_v1.txt";

        // 0 is a GET request
        StringRequest stringRequest = new StringRequest(0, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String s) {
                applyAppConfig(s);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                applyAppConfig(null);
            }
        });
        // The shared queue runs the request asynchronously, and Volley delivers both listeners on
        // the main thread, where starting an activity is allowed.
        RequestQueueHolder.getRequestQueue(this).add(stringRequest);
    }

    /**
     * A body that does not parse as config leaves the stored config unchanged. A missing
     * year_setting array throws JSONException, which is reported, and MainActivity still opens.
     */
    private void applyAppConfig(String string) {
        if (string != null && !string.isEmpty()) {
            AppConfigData appConfig = AppConfigData.getAppConfigDataFromJson(string);
            if (appConfig != null) {
                appPreferences.setAppConfig(appConfig);
            }

            try {
                JSONObject jsonObject = new JSONObject(string);
                SongListCache.getInstance().setYearSetting(this, jsonObject.getJSONArray("year_setting").toString());
            } catch (JSONException e) {
                CrashReporter.report(e);
            }
        }
        openMainActivity();
    }

    /**
     * Starts the main screen with a fade instead of the default transition.
     */
    private synchronized void openMainActivity() {
        Intent intent = new Intent(SplashActivity.this, MainActivity.class);
        startActivity(intent);
        overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
    }

    /**
     * Finishing on pause removes the splash from the back stack, so Back in MainActivity never
     * returns here.
     */
    @Override
    protected void onPause() {
        super.onPause();
        finish();
    }
}
