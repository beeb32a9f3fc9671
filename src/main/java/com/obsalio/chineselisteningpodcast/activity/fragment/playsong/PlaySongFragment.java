/*
 * Drives the player screen. newInstance packs the song list and start index into the arguments,
 * and onActivityReady decodes them, sets up the toolbar, the pager and the controls, then binds
 * and starts MusicService. When the connection arrives, the service's list and index are aligned
 * with the fragment's. A self-rescheduling progressUpdater then polls the service every 800 ms to
 * refresh the seek bar, times, icons and transcript position, and to pick up track changes made
 * through the service. Control clicks call straight into the service once it is connected, and the
 * alarm dialog sets the service's timer in minutes.
 */
package com.obsalio.chineselisteningpodcast.activity.fragment.playsong;

import android.app.Activity;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.PopupMenu;
import android.support.v7.widget.Toolbar;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import butterknife.InjectView;

import com.obsalio.chineselisteningpodcast.CrashReporter;
import com.obsalio.chineselisteningpodcast.R;
import com.obsalio.chineselisteningpodcast.activity.MainActivity;
import com.obsalio.chineselisteningpodcast.activity.fragment.BaseFragment;
import com.obsalio.chineselisteningpodcast.adapter.SongDetailPagerAdapter;
import com.obsalio.chineselisteningpodcast.adapter.SongInfoListAdapter;
import com.obsalio.chineselisteningpodcast.manager.PlaylistManager;
import com.obsalio.chineselisteningpodcast.manager.SongFileManager;
import com.obsalio.chineselisteningpodcast.model.Song;
import com.obsalio.chineselisteningpodcast.services.MusicService;
import com.obsalio.chineselisteningpodcast.utils.Logger;
import com.obsalio.chineselisteningpodcast.utils.PermissionUtils;
import com.obsalio.chineselisteningpodcast.utils.StringUtils;
import com.obsalio.chineselisteningpodcast.utils.TimeUtils;
import com.obsalio.chineselisteningpodcast.utils.ToastUtils;
import com.obsalio.chineselisteningpodcast.view.CirclePageIndicator;

/**
 * Player screen: binds to MusicService, shows the song info and playlist pages
 * and the playback controls.
 */
public class PlaySongFragment extends BaseFragment implements SongInfoListAdapter.OnSongSelectedListener {
    /**
     * These bundle keys are written by newInstance and read in onActivityReady. The songs travel
     * either as compressed bytes or as a plain JSON string, and ARG_IS_COMPRESSED records which.
     */
    public static final String ARG_SONG_JSON_COMPRESSED = "ARG_SONG_JSON_COMPRESSED";
    public static final String ARG_SONG_JSON = "ARG_SONG_JSON";
    /**
     * Key for the int start index into the song list.
     */
    public static final String ARG_POSITION_JSON = "ARG_POSITION_JSON";
    public static final String ARG_IS_COMPRESSED = "ARG_IS_COMPRESSED";
    private static final String TAG = "PlaySongFragment";
    /**
     * Delay in milliseconds between runs of progressUpdater while it keeps reposting itself.
     */
    private static final long PROGRESS_UPDATE_INTERVAL = 800;

    @InjectView(R.id.seek_bar_progress)
    SeekBar seekBar;
    @InjectView(R.id.play_or_pause)
    ImageView playPauseBtn;
    @InjectView(R.id.btnStop)
    ImageView stopBtn;
    @InjectView(R.id.txt_current_time)
    TextView curTimeTxt;
    @InjectView(R.id.txt_total_time)
    TextView totalTimeTxt;
    @InjectView(R.id.toolbar_title)
    TextView txtToolbarTitle;
    @InjectView(R.id.play_pre)
    ImageView preBtn;
    @InjectView(R.id.play_next)
    ImageView nextBtn;
    @InjectView(R.id.play_mode)
    ImageView playModeBtn;
    @InjectView(R.id.txt_speed)
    TextView speedTxt;
    @InjectView(R.id.txt_balance_speed)
    View viewBalance;
    @InjectView(R.id.layout_indicator)
    CirclePageIndicator circlePageIndicator;
    @InjectView(R.id.pagerInfo)
    ViewPager pager;
    @InjectView(R.id.toolbar)
    Toolbar toolbar;

    private SongDetailPagerAdapter pagerAdapter;
    private Handler handler;
    private Song currentSong;
    /**
     * The list handed to the service when the service holds a different list. currentPosition
     * indexes into it, and progressUpdater keeps currentPosition in step with the service's index.
     */
    private Song[] songs;
    private int currentPosition;
    private MusicService musicService;
    private Intent serviceIntent;
    private SongFileManager songStorage;
    /**
     * Set by bindMusicService before the connection callback can run. A newly connected service
     * starts the selected song only when this is true.
     */
    private boolean shouldAutoPlay;
    /**
     * Follows the connection callbacks; while it is false, progressUpdater only waits and reposts
     * itself.
     */
    private boolean isServiceConnected = false;

    /**
     * This runnable does nothing until setupControls replaces it with the polling runnable, so any
     * post made before then has no effect.
     */
    private Runnable progressUpdater = new Runnable() {
        @Override
        public void run() {
        }
    };

    private ServiceConnection serviceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            MusicService.LocalBinder binder = (MusicService.LocalBinder) service;
            musicService = binder.getService();
            isServiceConnected = true;
            Logger.logVerbose(TAG, "connected");

            // There are three cases. With the same list and the same song, playback is left
            // untouched, so reopening the player does not restart the track. With the same list
            // but another song, only the index moves. With a different list, the list is replaced
            // first. In the last two cases the song starts only if shouldAutoPlay is set.
            if (musicService.isSameList(songs)) {
                Logger.logVerbose(TAG, "isSameList");
                if (musicService.isCurrentSong(currentSong)) {
                    Logger.logVerbose(TAG, "isSameSong");
                } else {
                    musicService.setCurrentIndex(currentPosition);
                    if (shouldAutoPlay) {
                        musicService.playSong();
                    }
                }
            } else {
                musicService.setSongList(songs);
                musicService.setCurrentIndex(currentPosition);
                if (shouldAutoPlay) {
                    musicService.playSong();
                }
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            // Only the flag changes here; musicService keeps the last reference it was given.
            isServiceConnected = false;
        }
    };

    /**
     * Index of the selected pager page: 0 is the song info page and 1 the playlist page, as
     * handled in onPageSelected.
     */
    private int currentPage = 0;

    @Override
    protected void bindViews(View view) {
        // Using butterknife injector
    }

    @Override
    protected void onActivityReady() {
        super.onActivityReady();

        songStorage = SongFileManager.create(getContext());
        handler = new Handler();

        // Arguments come from newInstance, and the flag picks which key holds the JSON, so
        // decoding mirrors the encoding chosen there.
        Bundle arguments = getArguments();
        if (arguments != null) {
            String json = arguments.getBoolean(ARG_IS_COMPRESSED) ?
                    StringUtils.decompress(arguments.getByteArray(ARG_SONG_JSON_COMPRESSED)) :
                    arguments.getString(ARG_SONG_JSON);

            currentPosition = arguments.getInt(ARG_POSITION_JSON);
            songs = Song.getListSongFromJson(json);
            // currentPosition must be a valid index into the decoded list, or this line throws.
            currentSong = songs[currentPosition];
            Logger.logVerbose(TAG, "play song index=" + currentPosition);
        }

        // Order matters here. setupToolbar inflates the menu whose bookmark item updateSongInfo
        // and setupControls change, and setupPager creates the pagerAdapter that updateSongInfo
        // reads.
        setupToolbar();

        // An anonymous listener with no overrides, passed through to the pager adapter.
        SongInfoFragment.SongInfoListener songInfoListener = new SongInfoFragment.SongInfoListener() {
        };

        setupPager(songInfoListener);
        updateSongInfo();
        // Binding is requested before setupControls, but the connection callback arrives later on
        // the main thread. setupControls therefore normally sees musicService as null and shows
        // 1.00x until progressUpdater reads the real speed.
        bindMusicService();
        setupControls();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.player_activity;
    }

    public static PlaySongFragment newInstance(Song[] songs, int position) {
        PlaySongFragment fragment = new PlaySongFragment();
        Bundle bundle = new Bundle();

        // Compression is tried first. An empty result falls back to storing the raw JSON string,
        // and ARG_IS_COMPRESSED records the choice for onActivityReady.
        byte[] bytes = StringUtils.compress(Song.toJsonString(songs));
        if (bytes.length > 0) {
            bundle.putByteArray(ARG_SONG_JSON_COMPRESSED, bytes);
            bundle.putBoolean(ARG_IS_COMPRESSED, true);
        } else {
            bundle.putString(ARG_SONG_JSON, Song.toJsonString(songs));
            bundle.putBoolean(ARG_IS_COMPRESSED, false);
        }

        bundle.putInt(ARG_POSITION_JSON, position);
        fragment.setArguments(bundle);
        return fragment;
    }

    private void setupPager(SongInfoFragment.SongInfoListener songInfoListener) {
        // Passes this fragment, which implements OnSongSelectedListener, along with the list, the
        // start index and the info listener.
        pagerAdapter = new SongDetailPagerAdapter(getChildFragmentManager(), songs, currentPosition, this, songInfoListener);

        pager.setAdapter(pagerAdapter);
        pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                currentPage = position;

                // Selecting a page refreshes it: the transcript is ensured loaded on page 0, and
                // the current-song highlight is redrawn on page 1. Failures are reported rather
                // than thrown, so a child fragment that is not ready does not crash the swipe.
                try {
                    switch (currentPage) {
                        case 0:
                            pagerAdapter.getSongInfoFragment().ensureTranscriptLoaded();
                            break;
                        case 1:
                            pagerAdapter.getPlaylistInfoFragment().refreshHighlight();
                            break;
                    }
                } catch (Exception ex) {
                    CrashReporter.report(ex);
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });

        // Keeps up to five pages on each side alive off screen, so the adapter's child fragments
        // stay reachable for updateSongInfo and progressUpdater.
        pager.setOffscreenPageLimit(5);
        circlePageIndicator.setViewPager(pager);
    }

    private void setupToolbar() {
        toolbar.inflateMenu(R.menu.play_song);
        toolbar.setNavigationIcon(R.drawable.ic_arrow_back);

        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().onBackPressed();
            }
        });

        toolbar.setOnMenuItemClickListener(new Toolbar.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                // Bookmark toggles the current song's membership in PlaylistManager and flips the
                // icon to match. Returning false leaves every item click unconsumed.
                switch (item.getItemId()) {
                    case R.id.ic_menu_share:
                        shareSong();
                        break;
                    case R.id.ic_menu_alarm:
                        showAlarmDialog();
                        break;
                    case R.id.ic_menu_bookmark:
                        if (PlaylistManager.getInstance(getActivity()).containsSong(currentSong)) {
                            PlaylistManager.getInstance(getActivity()).removeSong(currentSong);
                            item.setIcon(R.drawable.ic_action_not_bookmark);
                        } else {
                            PlaylistManager.getInstance(getActivity()).addSong(currentSong);
                            item.setIcon(R.drawable.ic_action_bookmark);
                        }
                        break;
                    case R.id.ic_menu_switch_language:
                        showLanguageDialog();
                        break;
                    default:
                        break;
                }
                return false;
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // Polling restarts only if the service has connected. Each run reposts itself, so a second
        // post without the remove would start a second chain and double the update rate.
        if (musicService != null) {
            handler.removeCallbacks(progressUpdater);
            handler.post(progressUpdater);
        }
    }

    private void shareSong() {
        PermissionUtils.shareText(getContext(), currentSong.getTitle());
    }

    @Override
    public void onPause() {
        super.onPause();
        try {
            // Polling stops while the fragment is paused; onResume posts it again.
            if (musicService != null) {
                handler.removeCallbacks(progressUpdater);
            }
        } catch (Exception ex) {
            CrashReporter.report(ex);
        }
    }

    private void showLanguageDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());

        // The dialog entries are built from the song's topics in order, so the clicked index which
        // selects the topic whose content is loaded into the transcript.
        final String[] topics = new String[currentSong.getTopics().size()];
        for (int i = 0; i < topics.length; i++) {
            topics[i] = currentSong.getTopics().get(i).getLanguage();
        }

        builder.setTitle("Choose language translate");
        builder.setItems(topics, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                SongInfoFragment songInfoFragment = pagerAdapter.getSongInfoFragment();

                if (songInfoFragment != null) {
                    try {
                        songInfoFragment.loadTranscript(currentSong.getTopics().get(which).getContent());
                    } catch (Exception ex) {
                        CrashReporter.report(ex);
                    }
                }
            }
        });

        builder.show();
    }

    private void setupControls() {
        // The seek bar works in percent, from 0 to 100, of the current song's duration.
        seekBar.setMax(100);
        seekBar.setProgress(0);

        if (musicService != null) {
            speedTxt.setText(String.format("%.2fx", musicService.getPlaybackSpeed()));
        } else {
            speedTxt.setText("1.00x");
        }

        playPauseBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Branches on the service state. INIT plays the selected song, LOADING only shows
                // a toast, PLAYING pauses, and STOP or any other state calls start and restarts
                // polling. Only the STOP branch sets the icon directly; otherwise progressUpdater
                // sets it on its next run.
                if (musicService != null) {
                    if (musicService.getState() == MusicService.PlayerState.INIT) {
                        musicService.playSong();
                    } else if (musicService.getState() == MusicService.PlayerState.STOP) {
                        musicService.start(false);
                        playPauseBtn.setImageResource(R.drawable.btn_playing_pause);
                        handler.removeCallbacks(progressUpdater);
                        handler.post(progressUpdater);
                    } else if (musicService.getState() == MusicService.PlayerState.LOADING) {
                        ToastUtils.showToast(getContext(), R.string.toast_status_loading);
                    } else if (musicService.getState() == MusicService.PlayerState.PLAYING) {
                        Logger.logVerbose(TAG, "Pause");
                        musicService.pause(false);
                    } else {
                        Logger.logVerbose(TAG, "Resume");
                        musicService.start(false);
                        handler.removeCallbacks(progressUpdater);
                        handler.post(progressUpdater);
                    }
                }
            }
        });

        preBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (musicService != null) {
                    // Previous is refused while a song is loading; the next button has no such
                    // check.
                    if (musicService.getState() == MusicService.PlayerState.LOADING) {
                        ToastUtils.showToast(getContext(), R.string.toast_status_loading);
                    } else {
                        musicService.playPrevious();
                    }
                }
            }
        });

        nextBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (musicService != null) {
                    musicService.playNext();
                }
            }
        });

        stopBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (musicService != null) {
                    musicService.stop();
                }
                // The on-screen progress and times reset even when the service is not connected.
                seekBar.setProgress(0);
                curTimeTxt.setText(R.string.time000);
                totalTimeTxt.setText(R.string.time000);
            }
        });

        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                // Polling is paused during the drag so updates do not move the thumb under the
                // user's finger.
                handler.removeCallbacks(progressUpdater);
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                try {
                    handler.removeCallbacks(progressUpdater);
                    // The 0 to 100 progress becomes a playback position through
                    // TimeUtils.applyPercent with the song's duration. Both the normal path and
                    // the catch repost the poller, so a failed seek does not end the updates.
                    int totalDuration = musicService.getDuration();
                    int seekPosition = TimeUtils.applyPercent(seekBar.getProgress(), totalDuration);

                    if (musicService != null) {
                        musicService.seekTo(seekPosition);
                    }
                    handler.post(progressUpdater);
                } catch (Exception e) {
                    e.printStackTrace();
                    handler.post(progressUpdater);
                }
            }
        });

        playModeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (musicService != null) {
                    // Toggles between the two repeat modes; any mode other than REPEAT_ONE becomes
                    // REPEAT_ONE.
                    if (musicService.getRepeatMode() == MusicService.RepeatMode.REPEAT_ONE) {
                        musicService.setRepeatMode(MusicService.RepeatMode.REPEAT_ALL);
                        playModeBtn.setImageResource(R.drawable.btn_playing_mode_repeat_all);
                    } else {
                        musicService.setRepeatMode(MusicService.RepeatMode.REPEAT_ONE);
                        playModeBtn.setImageResource(R.drawable.btn_playing_mode_repeat_single);
                    }
                }
            }
        });

        // Every run ends by posting itself again after PROGRESS_UPDATE_INTERVAL, including runs
        // that return early or hit an exception. One post therefore starts a loop that lasts until
        // removeCallbacks.
        progressUpdater = new Runnable() {
            @Override
            public void run() {
                try {
                    if (!isServiceConnected || musicService == null) {
                        handler.postDelayed(progressUpdater, PROGRESS_UPDATE_INTERVAL);
                        return;
                    }

                    // Picks up index changes made through the service, such as playNext,
                    // playPrevious or onSongSelected, and redraws the song info for the new index.
                    if (currentPosition != musicService.getCurrentIndex()) {
                        currentPosition = musicService.getCurrentIndex();
                        currentSong = musicService.getCurrentSong();
                        updateSongInfo();
                    }

                    // An error state shows a toast, is cleared with resetFromError, and skips the
                    // rest of this run.
                    if (musicService.getState() == MusicService.PlayerState.ERROR) {
                        ToastUtils.showToast(getContext(), R.string.toast_status_play_error);
                        musicService.resetFromError();
                        handler.postDelayed(progressUpdater, PROGRESS_UPDATE_INTERVAL);
                        return;
                    } else if (musicService.getState() == MusicService.PlayerState.PLAYING) {
                        playPauseBtn.setImageResource(R.drawable.btn_playing_pause);

                        // TimeUtils.progressPercent turns position and duration into the seek
                        // bar's 0 to 100 range.
                        int percent = TimeUtils.progressPercent(musicService.getPosition(), musicService.getDuration());
                        seekBar.setProgress(percent);

                        curTimeTxt.setText(TimeUtils.formatDuration(musicService.getPosition()));
                        totalTimeTxt.setText(TimeUtils.formatDuration(musicService.getDuration()));

                        if (musicService.getRepeatMode() == MusicService.RepeatMode.REPEAT_ONE) {
                            playModeBtn.setImageResource(R.drawable.btn_playing_mode_repeat_single);
                        } else {
                            playModeBtn.setImageResource(R.drawable.btn_playing_mode_repeat_all);
                        }

                        SongInfoFragment songInfoFragment = pagerAdapter.getSongInfoFragment();
                        if (songInfoFragment != null) {
                            try {
                                // On every playing tick, the current position is passed to the
                                // song info page's onFontSizeChange.
                                songInfoFragment.onFontSizeChange(musicService.getPosition());
                            } catch (Exception ex) {
                                CrashReporter.report(ex);
                            }
                        }
                    } else {
                        playPauseBtn.setImageResource(R.drawable.btn_playing_play);
                    }

                    // Speeds of 0.1 or below are not shown, and the previous label stays.
                    if (musicService.getPlaybackSpeed() > 0.1f) {
                        speedTxt.setText(String.format("%.2fx", musicService.getPlaybackSpeed()));
                    }

                } catch (Exception ex) {
                    CrashReporter.report(ex);
                }

                handler.postDelayed(progressUpdater, PROGRESS_UPDATE_INTERVAL);
            }
        };

        handler.post(progressUpdater);

        // The bookmark icon starts in the state that matches PlaylistManager; updateSongInfo
        // repeats this on each song change.
        if (PlaylistManager.getInstance(getActivity()).containsSong(currentSong)) {
            toolbar.getMenu().findItem(R.id.ic_menu_bookmark).setIcon(R.drawable.ic_action_bookmark);
        } else {
            toolbar.getMenu().findItem(R.id.ic_menu_bookmark).setIcon(R.drawable.ic_action_not_bookmark);
        }

        // The speed picker is offered only on API level 23 and higher. Below that, the speed label
        // and viewBalance are hidden.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            speedTxt.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // When preferences.shouldShowAds() is false, the upgrade dialog opens instead
                    // of the speed menu.
                    if (!preferences.shouldShowAds()) {
                        ((MainActivity) getActivity()).showUpgradeDialog();
                    } else {
                        PopupMenu popup = new PopupMenu(getContext(), speedTxt);
                        MenuInflater inflater = popup.getMenuInflater();
                        inflater.inflate(R.menu.speed_menu_play, popup.getMenu());
                        popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                            @Override
                            public boolean onMenuItemClick(MenuItem item) {
                                // Any item other than the three matched ids leaves the speed at
                                // 1.0.
                                float speed = 1.0f;

                                switch (item.getItemId()) {
                                    case R.id.speed_50:
                                        speed = 0.5f;
                                        break;
                                    case R.id.speed_75:
                                        speed = 0.75f;
                                        break;
                                    case R.id.speed_125:
                                        speed = 1.25f;
                                        break;
                                }

                                if (musicService != null) {
                                    musicService.setPlaybackSpeed(speed);
                                }

                                return true;
                            }
                        });

                        popup.show();
                    }
                }
            });
        } else {
            speedTxt.setVisibility(View.GONE);
            viewBalance.setVisibility(View.GONE);
        }
    }

    private void bindMusicService() {
        // serviceIntent acts as a once-only guard, so repeated calls on the same instance do not
        // bind again. startService also starts the service apart from the binding.
        if (serviceIntent == null) {
            serviceIntent = new Intent(getActivity(), MusicService.class);
            getActivity().bindService(serviceIntent, serviceConnection, Context.BIND_AUTO_CREATE);
            getActivity().startService(serviceIntent);
        }
        // Set right after binding is requested; the connection callback runs later on the main
        // thread and reads it.
        shouldAutoPlay = true;
    }

    private void updateSongInfo() {
        txtToolbarTitle.setText(currentSong.getTitle());

        // Either child page may not exist yet, so both are null-checked, and their failures are
        // only logged.
        SongInfoFragment songInfoFragment = pagerAdapter.getSongInfoFragment();
        if (songInfoFragment != null) {
            try {
                songInfoFragment.setSongData(currentSong);
                songInfoFragment.ensureTranscriptLoaded();
            } catch (Exception ex) {
                Logger.logDebug(getScreenName(), "");
            }
        }

        PlaylistInfoFragment playlistInfoFragment = pagerAdapter.getPlaylistInfoFragment();
        if (playlistInfoFragment != null) {
            try {
                playlistInfoFragment.setCurSongIndex(currentPosition);
                playlistInfoFragment.refreshHighlight();
            } catch (Exception ex) {
                Logger.logDebug(getScreenName(), "");
            }
        }

        if (PlaylistManager.getInstance(getActivity()).containsSong(currentSong)) {
            toolbar.getMenu().findItem(R.id.ic_menu_bookmark).setIcon(R.drawable.ic_action_bookmark);
        } else {
            toolbar.getMenu().findItem(R.id.ic_menu_bookmark).setIcon(R.drawable.ic_action_not_bookmark);
        }

        // A downloaded song without storage permission triggers a prompt. The negative button only
        // closes the dialog.
        if (songStorage.isDownloaded(currentSong) && !PermissionUtils.hasStoragePermission(getContext())) {
            showPermissionDialog();
        }
    }

    private void showPermissionDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        builder.setTitle(R.string.ask_permission_title)
                .setMessage(R.string.ask_permission_message)
                .setPositiveButton(R.string.ask_permission_button_allow, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        PermissionUtils.requestStoragePermission(getActivity(), 100);
                    }
                })
                .setNegativeButton(R.string.ask_permission_button_use_online, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });

        builder.show();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Polling stops before unbinding. unbindService throws if this connection is not bound,
        // and that is reported instead of propagating.
        handler.removeCallbacks(progressUpdater);
        try {
            getActivity().unbindService(serviceConnection);
        } catch (Exception ex) {
            CrashReporter.report(ex);
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public void onSongSelected(Song[] songs, int songIndex) {
        // The songs argument is not used. The index is applied to the list the service already
        // holds, playback starts, and polling restarts at once so the change shows without waiting
        // a full interval.
        if (musicService != null) {
            musicService.setCurrentIndex(songIndex);
            musicService.playSong();
            handler.removeCallbacks(progressUpdater);
            handler.post(progressUpdater);
        }
    }

    public void showAlarmDialog() {
        // The timer lives in the service, so the dialog opens only once it is bound.
        if (musicService == null) {
            return;
        }
        final Dialog dialog = new Dialog(getActivity());
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_alarm);

        final SeekBar seekBar = (SeekBar) dialog.findViewById(R.id.seek_bar_alarm);

        final TextView txtAlarm = (TextView) dialog.findViewById(R.id.txt_alarm);
        // The timer is in minutes. A remaining time above 120 or below 0 clears the alarm flag,
        // and the dialog opens at 0.
        int timer = 0;

        if (preferences.isAlarmEnabled()) {
            int remainTimer = musicService.getRemainingTimerMinutes();
            if (remainTimer > 120 || remainTimer < 0) {
                preferences.setAlarmEnabled(false);
            } else {
                timer = remainTimer;
            }
        }

        txtAlarm.setText(String.format(getString(R.string.alarm_notify), timer));
        seekBar.setProgress(timer);

        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Each change applies at once. 0 cancels the service timer and clears the flag;
                // any other value sets the timer to that many minutes and sets the flag.
                if (progress == 0) {
                    musicService.cancelTimer();
                    preferences.setAlarmEnabled(false);
                } else {
                    musicService.setTimer(progress);
                    preferences.setAlarmEnabled(true);
                }
                txtAlarm.setText(String.format(getString(R.string.alarm_notify), progress));
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });

        // Dismissing the dialog only reports the final value in a toast, since the timer was
        // already set while the user dragged.
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                try {
                    int timer = seekBar.getProgress();
                    if (timer <= 0) {
                        ToastUtils.showToast(getContext(), R.string.toast_status_cancel);
                    } else {
                        ToastUtils.showToast(getContext(), String.format(getString(R.string.alarm_notify), timer));
                    }
                } catch (Exception ex) {
                    CrashReporter.report(ex);
                }
            }
        });
        dialog.show();
    }
}
