/*
 * Fetches the songs of one lesson: the URL ends with the lesson id, and the decrypted JSON array
 * is parsed into a Song array inside the base class's fetch.
 */
package com.obsalio.chineselisteningpodcast.network;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.obsalio.chineselisteningpodcast.model.Song;

import java.lang.reflect.Type;

public class LessonRequest extends BaseApiRequest<Song[]> {
    private int courseId;
    private int lessonId;

    @Override
    protected Song[] parseResponse(String response) {
        return parseSongs(response);
    }

    public LessonRequest(Context context, int courseId, int lessonId) {
        super(context);
        this.courseId = courseId;
        this.lessonId = lessonId;
    }

    @SuppressWarnings("unchecked")
    protected Song[] parseSongs(String response) {
        Type getListType = new TypeToken<Song[]>() {
        }.getType();
        // parse result
        Gson gson = new GsonBuilder().excludeFieldsWithoutExposeAnnotation().create();
        return (Song[]) gson.fromJson(response, getListType);
    }

    @Override
    protected String getUrl() {
        // Example: lessonId 12 gives a URL ending in /lesson/12.
        return "http://s1.lessons-api.example/chinese_listen/api/lesson/" + lessonId;
    }
}
