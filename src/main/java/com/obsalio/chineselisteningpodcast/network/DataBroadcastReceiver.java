/*
 * Whenever it receives a broadcast, it sets the static DownloadService.stopRequested flag to true.
 * It never sets the flag back to false, so whatever reads the flag must reset it.
 */
package com.obsalio.chineselisteningpodcast.network;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.obsalio.chineselisteningpodcast.services.DownloadService;

public class DataBroadcastReceiver extends BroadcastReceiver {

    private static final String TAG = "DataBroadcastReceiver";

    @Override
    public void onReceive(Context context, Intent intent) {
        Log.d(TAG, "onReceive");
        DownloadService.stopRequested = true;
    }
}
