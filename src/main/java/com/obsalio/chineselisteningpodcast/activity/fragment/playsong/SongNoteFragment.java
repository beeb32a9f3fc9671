/*
 * Shows a song's word notes in a RecyclerView. onActivityReady parses the song from ARG_SONG_JSON
 * and builds a WordAdapter, passing the touch-translate preference. onResume calls
 * ensureNotesShown, which on the first call hides the error box and shows the list. noteLoaded
 * then prevents repeating this.
 */
package com.obsalio.chineselisteningpodcast.activity.fragment.playsong;

import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;

import butterknife.InjectView;

import com.obsalio.chineselisteningpodcast.R;
import com.obsalio.chineselisteningpodcast.adapter.WordAdapter;
import com.obsalio.chineselisteningpodcast.storage.AppPreferences;
import com.obsalio.chineselisteningpodcast.model.Song;

/**
 * A simple {@link Fragment} subclass.
 */
public class SongNoteFragment extends PlaySongFragment2 {
    @InjectView(R.id.recycle_note)
    RecyclerView recyclerViewNote;
    @InjectView(R.id.errorBox)
    View errorView;
    /**
     * Once true it is never reset here, so the visibility switch happens at most once per
     * instance.
     */
    private boolean noteLoaded = false;
    private String tag = "SongNoteFragment";
    private Song song;
    private WordAdapter adapter;

    public SongNoteFragment() {
    }

    @Override
    protected void bindViews(View view) {

    }

    @Override
    protected void onActivityReady() {
        super.onActivityReady();
        if (getArguments() != null) {
            song = Song.getSongFromJson(getArguments().getString("ARG_SONG_JSON"));
            Log.d(tag, "show song note =" + song.getTitle());
        }
        adapter = new WordAdapter(getActivity(), song, AppPreferences.getInstance(getContext()).isTouchTranslate());
        recyclerViewNote.setAdapter(adapter);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_song_note;
    }

    public void ensureNotesShown() {
        if (!noteLoaded) {
            showNotes();
            noteLoaded = true;
        }
    }

    private void showNotes() {
        // INVISIBLE hides the error box but keeps its space in the layout.
        errorView.setVisibility(View.INVISIBLE);
        recyclerViewNote.setVisibility(View.VISIBLE);
    }

    @Override
    public void onResume() {
        super.onResume();
        ensureNotesShown();
    }
}
