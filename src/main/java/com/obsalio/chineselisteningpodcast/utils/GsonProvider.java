/*
 * Hands out one Gson with default settings, created on the first call and reused afterwards.
 */
package com.obsalio.chineselisteningpodcast.utils;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

public class GsonProvider {
    private static Gson gson;

    public static Gson getGson() {
        if (gson == null)
            gson = new GsonBuilder().create();

        return gson;
    }
}
