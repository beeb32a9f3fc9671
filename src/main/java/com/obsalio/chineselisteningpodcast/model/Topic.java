/*
 * Plain holder for one transcript, filled by Gson from a lesson's topics array; both fields stay
 * null when the JSON lacks them.
 */
package com.obsalio.chineselisteningpodcast.model;

import com.google.gson.annotations.Expose;

import java.io.Serializable;

/**
 * One transcript of a song: its language and its HTML content.
 */
public class Topic implements Serializable {
    @Expose
    private String language;
    @Expose
    private String content;

    public String getLanguage() {
        return language;
    }

    public String getContent() {
        return content;
    }
}
