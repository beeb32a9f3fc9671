/*
 * Shows a scrollable list of songs with the current one highlighted. newInstance serializes the
 * songs to JSON and stores either the compressed bytes or the plain string, plus the starting
 * index, in the arguments. onActivityReady reverses this, builds the adapter, highlights the
 * current song and scrolls to it. The highlighted flag makes refreshHighlight apply a position
 * once per setCurSongIndex call. The listener field lets setListener be called before the adapter
 * exists.
 */
package com.obsalio.chineselisteningpodcast.activity.fragment.playsong;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ListView;

import butterknife.InjectView;

import com.obsalio.chineselisteningpodcast.R;
import com.obsalio.chineselisteningpodcast.activity.fragment.BaseFragment;
import com.obsalio.chineselisteningpodcast.adapter.SongInfoListAdapter;
import com.obsalio.chineselisteningpodcast.model.Song;
import com.obsalio.chineselisteningpodcast.utils.StringUtils;

/**
 * A simple {@link Fragment} subclass.
 */
public class PlaylistInfoFragment extends BaseFragment {
    @InjectView(R.id.listView)
    ListView listView;
    private SongInfoListAdapter adapter;
    /**
     * False whenever curSongIndex has changed but the adapter has not yet been told.
     */
    private boolean highlighted;
    private int curSongIndex;
    private Song[] songs;
    /**
     * Kept so an adapter created later in onActivityReady still receives a listener set earlier.
     */
    private SongInfoListAdapter.OnSongSelectedListener listener;

    public PlaylistInfoFragment() {
        // Required empty public constructor
    }

    @Override
    protected void bindViews(View view) {

    }

    @Override
    protected void onActivityReady() {
        super.onActivityReady();
        // Without arguments, songs stays unset and curSongIndex keeps its current value, 0 on a
        // fresh instance.
        if (getArguments() != null) {

            highlighted = false;
            boolean isCompressed = getArguments().getBoolean("ARG_IS_COMPRESSED");
            String jsonSongs;
            // Must match the flag newInstance wrote, since the JSON is under a different key in
            // each case.
            if (isCompressed) {
                byte[] compressedData = getArguments().getByteArray("ARG_SONG_JSON_COMPRESSED");
                jsonSongs = StringUtils.decompress(compressedData);
            } else {
                jsonSongs = getArguments().getString("ARG_SONG_JSON");
            }
            curSongIndex = getArguments().getInt("ARG_CUR_SONG_INDEX");
            songs = Song.getListSongFromJson(jsonSongs);
        }

        adapter = new SongInfoListAdapter(getActivity(), songs, curSongIndex);
        if (listener != null) {
            adapter.setListener(listener);
        }
        listView.setAdapter(adapter);

        // Clears highlighted even when there were no arguments, so refreshHighlight below always
        // pushes the index to the new adapter.
        setCurSongIndex(curSongIndex);
        refreshHighlight();
        listView.setSelection(curSongIndex);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_playlist_info;
    }

    public static PlaylistInfoFragment newInstance (Song[] items, int initIndex) {
        PlaylistInfoFragment fragment = new PlaylistInfoFragment();
        Bundle args = new Bundle();
        byte[] jsonSongs = StringUtils.compress(Song.toJsonString(items));
        // An empty compressed result falls back to storing the JSON string itself, flagged false,
        // so onActivityReady reads ARG_SONG_JSON instead.
        if (jsonSongs.length > 0) {
            args.putByteArray("ARG_SONG_JSON_COMPRESSED", jsonSongs);
            args.putBoolean("ARG_IS_COMPRESSED", true);
            Log.d("PlaylistInfoFragment", "COMPRESS: " + jsonSongs.length + " : " + items.length );
        } else {
            args.putString("ARG_SONG_JSON", Song.toJsonString(items));
            args.putBoolean("ARG_IS_COMPRESSED", false);
        }
        args.putInt("ARG_CUR_SONG_INDEX", initIndex);
        fragment.setArguments(args);
        return fragment;
    }
    public void setCurSongIndex(int index) {
        highlighted = false;
        curSongIndex = index;
    }

    public void refreshHighlight() {
        // Does nothing until both adapter and listView exist. An earlier call therefore leaves
        // highlighted false, and the call in onActivityReady applies the index later.
        if (!highlighted && adapter != null && listView != null) {
            adapter.setSelectedPosition(curSongIndex);
            listView.invalidate();
            highlighted = true;
        }
    }

    public void setListener(SongInfoListAdapter.OnSongSelectedListener listener) {
        this.listener = listener;
        if (adapter != null) {
            adapter.setListener(listener);
        }
    }
}
