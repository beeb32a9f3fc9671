/*
 * Holds one lesson and converts it, or an array of lessons, to and from JSON through the shared
 * Gson from GsonProvider. It is Serializable so it can be put into intents. Its topics are Topic
 * objects, which are Serializable as well.
 */
package com.obsalio.chineselisteningpodcast.model;

import com.google.gson.annotations.Expose;
import com.obsalio.chineselisteningpodcast.utils.GsonProvider;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * One lesson, in the JSON shape of the lesson server, the caches and the intents.
 */
public class Song implements Serializable {
    @Expose
    private String title;
    @Expose
    private String desc;
    @Expose
    private String imageUrl;
    @Expose
    private String audioUrl;
    @Expose
    private ArrayList<Topic> topics;

    /**
     * Parses a JSON array such as [{"title":"Tea"}]; any field missing from the JSON stays null.
     */
    public static Song[] getListSongFromJson(String json) {
        return GsonProvider.getGson().fromJson(json, Song[].class);
    }

    public static Song getSongFromJson(String json) {
        return GsonProvider.getGson().fromJson(json, Song.class);
    }

    public static String toJsonString(Song[] songs) {
        return GsonProvider.getGson().toJson(songs);
    }

    public String toJsonString() {
        return GsonProvider.getGson().toJson(this);
    }

    public String getTitle() {
        return title;
    }

    public String getDesc() {
        return desc;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public String getAudioUrl() {
        return audioUrl;
    }

    /**
     * Returns the list itself, not a copy, and null when the JSON had no topics.
     */
    public List<Topic> getTopics() {
        return topics;
    }
}
