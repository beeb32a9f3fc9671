/*
 * Home-screen ad config from JSON: two enable flags plus arrays of interstitial and native ad
 * entries.
 */
package com.obsalio.chineselisteningpodcast.model.config;

import com.google.gson.annotations.Expose;

public class HomeAds {
    @Expose
    public boolean isEnableInterAds;
    @Expose
    public boolean isEnableNativeAds;
    @Expose
    public HomeAdsInterstitial[] intersAds;
    @Expose
    public HomeAdsNative[] nativeAds;
}
