/*
 * Two int fields, item_start and distance, plus the fbAds_native string, filled from the "in_list"
 * JSON object.
 */
package com.obsalio.chineselisteningpodcast.model.config;

import com.google.gson.annotations.Expose;

public class NativeListSetting {

    @Expose
    public int item_start, distance;

    @Expose
    public String fbAds_native;
}
