/*
 * All-string app entry from JSON: name, pid, icon link, des and store link.
 */
package com.obsalio.chineselisteningpodcast.model.config;

import com.google.gson.annotations.Expose;

public class RcmApp {
    @Expose
    public String name;
    @Expose
    public String pid;
    @Expose
    public String icon_link;
    @Expose
    public String des;
    @Expose
    public String playStore_link;
}
