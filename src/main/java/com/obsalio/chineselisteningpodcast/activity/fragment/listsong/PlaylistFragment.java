/*
 * Shows either the saved playlist (type 0) or the downloaded songs (any other type) in a
 * reorderable RecyclerView. onActivityReady reads the type, opens both stores, and builds the
 * toolbar and adapter before rendering. Adapter callbacks write order changes and removals back to
 * whichever store matches the type, and the songs field always mirrors that store after each
 * change. The refresh menu runs LoadPlaylistTask, which rebuilds songs in the background and then
 * renders on the main thread. A guide overlay is shown while the cache flag allows it and is
 * hidden for good once dismissed or after any removal.
 */
package com.obsalio.chineselisteningpodcast.activity.fragment.listsong;

import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.InjectView;

import com.obsalio.chineselisteningpodcast.R;
import com.obsalio.chineselisteningpodcast.activity.MainActivity;
import com.obsalio.chineselisteningpodcast.activity.fragment.BaseFragment;
import com.obsalio.chineselisteningpodcast.adapter.SongListAdapter;
import com.obsalio.chineselisteningpodcast.adapter.SongTouchCallback;
import com.obsalio.chineselisteningpodcast.listener.SongListChangeListener;
import com.obsalio.chineselisteningpodcast.manager.DownloadManager;
import com.obsalio.chineselisteningpodcast.manager.PlaylistManager;
import com.obsalio.chineselisteningpodcast.manager.SongFileManager;
import com.obsalio.chineselisteningpodcast.manager.data.SongListCache;
import com.obsalio.chineselisteningpodcast.manager.data.YearFilterCache;
import com.obsalio.chineselisteningpodcast.model.Song;

import java.util.ArrayList;
import java.util.List;

public class PlaylistFragment extends BaseFragment implements SongListAdapter.SongActionListener {
    @InjectView(R.id.listView)
    RecyclerView listView;
    @InjectView(R.id.box_error_load_data)
    TextView viewBoxEmpty;
    @InjectView(R.id.img_read)
    ImageView imgChecked;
    @InjectView(R.id.layout_guide)
    View layoutGuide;
    @InjectView(R.id.toolbar)
    Toolbar toolbar;
    private Song[] songs;
    private SongListAdapter adapter;
    private PlaylistManager playlistStore;
    private DownloadManager downloadStore;
    /**
     * 0 selects the playlist store; any other value selects the download store. It decides the
     * data source, the toolbar title and the empty text.
     */
    private int type;

    public static PlaylistFragment newInstance(int position) {
        PlaylistFragment fragment = new PlaylistFragment();
        Bundle args = new Bundle();
        args.putInt("TYPE", position);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected void bindViews(View root) {

    }

    @Override
    protected void onActivityReady() {
        super.onActivityReady();
        // Reads the arguments without a null check, so the fragment must be created through
        // newInstance.
        type = getArguments().getInt("TYPE");

        playlistStore = PlaylistManager.getInstance(getContext());
        downloadStore = DownloadManager.create(getContext());

        setupToolbar();
        setupAdapter();

        updateSongList();

        imgChecked.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SongListCache.getInstance().setPlaylistGuideShown(getContext(), false);
                layoutGuide.setVisibility(View.GONE);
            }
        });
    }


    private void setupAdapter() {
        if (type == 0) {
            songs = playlistStore.getSongs();
        } else {
            loadDownloadedSongs();
        }
        adapter = new SongListAdapter(getActivity());
        listView.setAdapter(adapter);
        adapter.setSongActionListener(this);

        // Attaches the adapter-backed touch callback to the list, so row gestures reach the
        // adapter and then the change listener below.
        ItemTouchHelper.Callback callback = new SongTouchCallback(adapter);
        ItemTouchHelper touchHelper = new ItemTouchHelper(callback);
        touchHelper.attachToRecyclerView(listView);

        adapter.setChangeListener(new SongListChangeListener() {
            @Override
            public void onOrderChanged() {
                // Persists the adapter's current order to the store for this type, so a reorder
                // survives the next reload.
                if (type == 0) {
                    playlistStore.replaceSongs(adapter.getSongs());
                } else {
                    downloadStore.replaceSongs(adapter.getSongs());
                }
            }

            @Override
            public void onItemRemoved(int pos) {
                // Removing a row also turns off the guide flag, so the guide never reappears after
                // the user has removed an item.
                onItemDismissed(pos);
                layoutGuide.setVisibility(View.GONE);
                SongListCache.getInstance().setPlaylistGuideShown(getContext(), false);


            }

            @Override
            public void onReload() {
                if (type == 0) {
                    songs = playlistStore.getSongs();
                } else {
                    loadDownloadedSongs();
                }
                adapter.setSongs(songs);
            }
        });
    }

    private void setupToolbar() {
        toolbar.inflateMenu(R.menu.menu_playlist);
        MenuItem refreshItem = toolbar.getMenu().findItem(R.id.action_menu_refresh);
        // Runs the reload task from the menu item.
        refreshItem.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                new LoadPlaylistTask().execute();
                return false;
            }
        });

        // The title follows the type: playlist for 0, downloads otherwise.
        if (type == 0) {
            toolbar.setTitle(R.string.fragment_playlist_title);
        } else {
            toolbar.setTitle(R.string.fragment_download_title);
        }

        ((MainActivity) getActivity()).setupDrawerToggle(toolbar);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_playlist;
    }

    // drops entries whose file is no longer on disk
    private void loadDownloadedSongs() {
        Song[] downloadedSongs = downloadStore.getSongs();
        for (Song song : downloadedSongs) {
            if (!SongFileManager.create(getContext()).isDownloaded(song)) {
                downloadStore.removeSong(song);
            }
        }
        // Re-read after the removals so that songs reflects only entries whose files still exist.
        songs = downloadStore.getSongs();
    }

    /**
     * Rebuilds the download store from the cache. For category 0 only (the loop runs once), it
     * walks every year's cached list, keeps songs whose file is present, and replaces the store
     * with them. Songs never cached are not included.
     */
    private void collectSongs() {
        List<Song> downloadedSongs = new ArrayList<Song>();

        for (int categoryId = 0; categoryId < 1; categoryId++) {
            for (int year : YearFilterCache.getInstance(getContext()).getYears(categoryId)) {
                Song[] categorySongs = SongListCache.getInstance().getCachedSongs(categoryId, year, getContext());

                if (categorySongs != null && categorySongs.length > 0) {
                    for (Song song : categorySongs) {
                        if (SongFileManager.create(getContext()).isDownloaded(song)) {
                            downloadedSongs.add(song);
                        }
                    }
                }
            }
        }

        songs = new Song[downloadedSongs.size()];
        downloadedSongs.toArray(songs);

        downloadStore.replaceSongs(songs);
    }

    /**
     * A null or empty list shows the empty box with a type-specific message and empties the
     * adapter.
     */
    private void updateSongList() {
        if (songs != null && songs.length != 0) {
            viewBoxEmpty.setVisibility(View.GONE);
            adapter.setSongs(songs);
            listView.invalidate();
            // The guide appears only for a non-empty list and only while the cache flag is still
            // set.
            if (SongListCache.getInstance().isPlaylistGuideShown(getContext())) {
                layoutGuide.setVisibility(View.VISIBLE);
            }
        } else {
            adapter.setSongs(new Song[]{});
            viewBoxEmpty.setVisibility(View.VISIBLE);
            if (type == 0)
                viewBoxEmpty.setText(getString(R.string.playlist_empty));
            else {
                viewBoxEmpty.setText(getString(R.string.download_empty));
            }
        }
    }

    @Override
    public void onSongClicked(Song[] songs, int position) {
        mainActivity.playSongs(songs, position);
    }

    @Override
    public void onItemDismissed(int pos) {
        // In the download case the file is deleted using songs[pos] before the store entry is
        // removed. This relies on songs having the same order as the store, which each branch
        // keeps by re-reading the store.
        if (type == 0) {
            playlistStore.removeSongAt(pos);
            songs = playlistStore.getSongs();
        } else {
            SongFileManager.create(getContext()).deleteSong(songs[pos]);
            downloadStore.removeSongAt(pos);
            songs = downloadStore.getSongs();
        }
        adapter.setSongs(songs);
        listView.invalidate();
        // When the last item goes, the guide is hidden and updateSongList switches to the empty
        // message.
        if (songs == null || songs.length == 0) {
            layoutGuide.setVisibility(View.GONE);
            updateSongList();
        }
    }


    /**
     * Created and executed from the menu click on the main thread, so the dialog is shown before
     * the work starts. doInBackground replaces songs off the main thread, and onPostExecute
     * renders it back on the main thread.
     */
    private class LoadPlaylistTask extends AsyncTask<Void, Void, Void> {
        private ProgressDialog progressDialog;

        public LoadPlaylistTask() {
            progressDialog = new ProgressDialog(getContext());
            progressDialog.setMessage(getString(R.string.progress_update_data));
            progressDialog.show();
        }

        @Override
        protected Void doInBackground(Void... params) {
            if (type == 0) {
                songs = playlistStore.getSongs();
            } else {
                collectSongs();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            progressDialog.dismiss();
            updateSongList();
        }
    }
}
