/*
 * Shows an array of songs as two-line rows and passes user actions outward. A row tap hands the
 * whole array and the row's current position to SongActionListener. The end of a drag and each
 * swipe go to SongListChangeListener, which must be set before either can happen. The array is
 * kept by reference, not copied, so getSongs returns it in its reordered state.
 */
package com.obsalio.chineselisteningpodcast.adapter;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.obsalio.chineselisteningpodcast.listener.SongListChangeListener;
import com.obsalio.chineselisteningpodcast.model.Song;

/**
 * Rows of the playlist and downloads screens: title and description. Moves and swipes from
 * SongTouchCallback keep the array in step and go to the change listener.
 */
public class SongListAdapter extends RecyclerView.Adapter<SongListAdapter.SongViewHolder> {
    private final Activity activity;
    private Song[] songs = new Song[]{};
    private SongActionListener songActionListener;
    private SongListChangeListener changeListener;

    public SongListAdapter(Activity activity) {
        this.activity = activity;
    }

    public void setSongActionListener(SongActionListener songActionListener) {
        this.songActionListener = songActionListener;
    }

    public void setChangeListener(SongListChangeListener changeListener) {
        this.changeListener = changeListener;
    }

    /**
     * Redraws every row, since the new array may differ from the old one in both length and
     * content.
     */
    public void setSongs(Song[] songs) {
        this.songs = songs;
        notifyDataSetChanged();
    }

    public Song[] getSongs() {
        return songs;
    }

    @Override
    public SongViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(activity).inflate(android.R.layout.simple_list_item_2, parent, false);
        return new SongViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final SongViewHolder holder, int position) {
        holder.title.setText(songs[position].getTitle());
        holder.desc.setText(songs[position].getDesc());
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reads the position when the tap happens rather than using the bound one, so
                // after drags the index still points at the song shown in that row.
                songActionListener.onSongClicked(songs, holder.getAdapterPosition());
            }
        });
    }

    @Override
    public int getItemCount() {
        return songs.length;
    }

    /**
     * Swaps the two entries instead of shifting the ones in between; for example, moving 2 to 3 on
     * [A,B,C,D] gives [A,B,D,C], the row exchange that notifyItemMoved animates.
     */
    public void onItemMove(int from, int to) {
        Song song = songs[from];
        songs[from] = songs[to];
        songs[to] = song;
        notifyItemMoved(from, to);
    }

    public void onDragFinished() {
        changeListener.onOrderChanged();
    }

    /**
     * Only reports the position and leaves the array and the rows unchanged, so removing the song
     * is up to the listener.
     */
    public void onItemSwiped(int position) {
        changeListener.onItemRemoved(position);
    }

    static class SongViewHolder extends RecyclerView.ViewHolder {
        final TextView title;
        final TextView desc;

        SongViewHolder(View view) {
            super(view);
            title = (TextView) view.findViewById(android.R.id.text1);
            desc = (TextView) view.findViewById(android.R.id.text2);
        }
    }

    public interface SongActionListener {
        void onSongClicked(Song[] songs, int position);

        void onItemDismissed(int position);
    }
}
