/*
 * Creates one Volley RequestQueue on the first call and returns that same queue on every later
 * call; the Context passed to later calls is ignored.
 */
package com.obsalio.chineselisteningpodcast.manager;

import android.content.Context;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;

/**
 * Holds a single global request queue.
 */
public class RequestQueueHolder {

    private static RequestQueue queue;

    public static RequestQueue getRequestQueue(Context context){
        if (queue == null) {
            queue = Volley.newRequestQueue(context);
        }
        return queue;
    }

}
