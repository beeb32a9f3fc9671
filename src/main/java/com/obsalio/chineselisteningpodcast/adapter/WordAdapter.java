/*
 * Lists the words of a song's first transcript, one row each, and can open a dictionary page for a
 * tapped word. The constructor strips the HTML and splits the text once, so the rows never change
 * after creation.
 */
package com.obsalio.chineselisteningpodcast.adapter;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.obsalio.chineselisteningpodcast.model.Song;
import com.obsalio.chineselisteningpodcast.storage.AppPreferences;

/**
 * One row per word of the song's first transcript. With touchTranslate on, a tap looks the word
 * up in the chosen dictionary.
 */
public class WordAdapter extends RecyclerView.Adapter<WordAdapter.WordViewHolder> {
    private final Activity activity;
    private final String[] words;
    private final boolean touchTranslate;

    public WordAdapter(Activity activity, Song song, boolean touchTranslate) {
        this.activity = activity;
        this.touchTranslate = touchTranslate;
        // Needs at least one topic with content. Each tag becomes a space, so <p>茶 地铁</p> trims to
        // 茶 地铁 and splits into two rows. Text without spaces stays a single row, and empty content
        // gives one empty row.
        String text = song.getTopics().get(0).getContent().replaceAll("<[^>]*>", " ").trim();
        this.words = text.split("\\s+");
    }

    @Override
    public WordViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(activity).inflate(android.R.layout.simple_list_item_1, parent, false);
        return new WordViewHolder(view);
    }

    @Override
    public void onBindViewHolder(WordViewHolder holder, int position) {
        final String word = words[position];
        holder.word.setText(word);
        if (touchTranslate) {
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The dictionary is read when the tap happens, so a changed setting applies
                    // without rebuilding the list. The word is appended to the dictionary's url as
                    // it is.
                    String url = AppPreferences.getInstance(activity).getDictionary().url + word;
                    activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                }
            });
        }
    }

    @Override
    public int getItemCount() {
        return words.length;
    }

    static class WordViewHolder extends RecyclerView.ViewHolder {
        final TextView word;

        WordViewHolder(View view) {
            super(view);
            word = (TextView) view.findViewById(android.R.id.text1);
        }
    }
}
