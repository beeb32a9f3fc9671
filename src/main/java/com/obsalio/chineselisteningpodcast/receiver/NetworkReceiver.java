/*
 * Re-broadcasts each connectivity change as an INTERNET_STATUS intent whose STATUS extra is 0 when
 * connected and 1 when not.
 */
package com.obsalio.chineselisteningpodcast.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.obsalio.chineselisteningpodcast.utils.Logger;
import com.obsalio.chineselisteningpodcast.utils.NetworkUtil;

/**
 * Receives connectivity changes and broadcasts the internet status.
 */
public class NetworkReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        boolean is_connected = NetworkUtil.isConnected(context);
        // The intent names no target class, so any receiver registered for this action gets it,
        // and each listener must treat 0 as online.
        Intent i = new Intent("INTERNET_STATUS");
        if (is_connected) {
            Logger.logInfo("NET", "Connected");
            i.putExtra("STATUS", 0);
            context.sendBroadcast(i);
        } else {
            Logger.logInfo("NET", "Disconnected");
            i.putExtra("STATUS", 1);
            context.sendBroadcast(i);
        }
    }
}
