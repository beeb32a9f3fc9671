/*
 * One native ad entry from JSON with texts, two image links, a store link and an int position,
 * alongside its int id and string pid.
 */
package com.obsalio.chineselisteningpodcast.model.config;

import com.google.gson.annotations.Expose;

public class HomeAdsNative {
    @Expose
    public String pid;
    @Expose
    public String title;
    @Expose
    public String desc;
    @Expose
    public String actionTitle;
    @Expose
    public String imgIcon;
    @Expose
    public String imgFeature;
    @Expose
    public int id;
    @Expose
    public String playStore_link;
    @Expose
    public int position;
}
