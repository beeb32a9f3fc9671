/*
 * One interstitial ad entry from JSON: an int id, title and description texts, an nRate string,
 * two button labels, two image links and a pid.
 */
package com.obsalio.chineselisteningpodcast.model.config;

import com.google.gson.annotations.Expose;

public class HomeAdsInterstitial {
    @Expose
    public int id;
    @Expose
    public String title;
    @Expose
    public String desc;
    @Expose
    public String shortDesc;
    @Expose
    public String nRate;
    @Expose
    public String actionTitle, noTitle;
    @Expose
    public String imgIcon, imgFeature;
    @Expose
    public String pid;
}
