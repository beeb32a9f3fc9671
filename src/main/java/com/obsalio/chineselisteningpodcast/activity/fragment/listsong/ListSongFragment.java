/*
 * Shows the lessons of one category and year in a RecyclerView. It starts from the cached list and
 * fetches over the network when that list is empty, older than a week, or the AppStrings year
 * check returns true. onActivityReady reads the arguments, prepares swipe-to-refresh, loads the
 * cache, then either calls loadSongs or renders directly, and finally builds the toolbar and
 * applies ad settings. The songs field is shared state: loadSongs replaces and persists it,
 * updateSongList renders it, and filterSongs searches it. The toolbar's follow item toggles a
 * messaging topic subscription on a background thread, and a receiver active between onResume and
 * onPause reapplies ad settings.
 */
package com.obsalio.chineselisteningpodcast.activity.fragment.listsong;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;

import butterknife.InjectView;
import butterknife.OnClick;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.firebase.messaging.FirebaseMessaging;
import com.obsalio.chineselisteningpodcast.CrashReporter;
import com.obsalio.chineselisteningpodcast.R;
import com.obsalio.chineselisteningpodcast.activity.MainActivity;
import com.obsalio.chineselisteningpodcast.activity.fragment.BaseFragment;
import com.obsalio.chineselisteningpodcast.adapter.ListSongAdapter;
import com.obsalio.chineselisteningpodcast.manager.data.AppStrings;
import com.obsalio.chineselisteningpodcast.manager.data.SongListCache;
import com.obsalio.chineselisteningpodcast.model.Song;
import com.obsalio.chineselisteningpodcast.network.LessonRequest;
import com.obsalio.chineselisteningpodcast.utils.Logger;
import com.obsalio.chineselisteningpodcast.utils.ToastUtils;
import com.obsalio.chineselisteningpodcast.view.ListSwipeRefreshLayout;

import java.util.ArrayList;
import java.util.List;

public class ListSongFragment extends BaseFragment implements SwipeRefreshLayout.OnRefreshListener, ListSongAdapter.OnSongClickListener {

    /**
     * Bundle keys written by newInstance and read back in onActivityReady; both sides must use
     * these same constants.
     */
    private static final String ARG_PARAM_CATEGORY_ID = "ARG_PARAM_CATEGORY_ID";
    private static final String ARG_PARAM_YEAR = "ARG_PARAM_YEAR";
    private static final String ARG_PARAM_IS_INSUB = "ARG_PARAM_IS_INSUB";

    /**
     * These fields are assigned by the view injector and cleared by its reset, so they hold views
     * only while the layout exists.
     */
    @InjectView(R.id.layout_root)
    View rootLayout;
    @InjectView(R.id.swipe)
    ListSwipeRefreshLayout swipeRefreshLayout;
    @InjectView(R.id.listView)
    RecyclerView listView;
    @InjectView(R.id.box_error_load_data)
    View viewBoxError;
    @InjectView(R.id.toolbar)
    Toolbar toolbar;
    private int categoryId;
    private int year;
    private boolean isInSub;
    /**
     * The full, unfiltered result. filterSongs only reads it and hands subsets to the adapter,
     * which is why clearing the search text brings every item back.
     */
    private Song[] songs;
    private ListSongAdapter adapter;

    /**
     * Listens for the "ADS_UPDATED" broadcast so that ads that finish loading after the list is
     * shown still get inserted into it.
     */
    private BroadcastReceiver adsUpdatedReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            refreshAds();
        }
    };

    /**
     * Packs the three values into the arguments bundle so they are read back in onActivityReady
     * rather than passed to a constructor.
     */
    public static ListSongFragment newInstance(int categoryId, int year, boolean isInSubScreen) {
        ListSongFragment fragment = new ListSongFragment();
        Bundle args = new Bundle();
        args.putInt(ARG_PARAM_YEAR, year);
        args.putInt(ARG_PARAM_CATEGORY_ID, categoryId);
        args.putBoolean(ARG_PARAM_IS_INSUB, isInSubScreen);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected void bindViews(View root) {
    }

    @Override
    protected void onActivityReady() {
        super.onActivityReady();
        // Without arguments, categoryId and year stay 0 and isInSub stays false, so the cache
        // lookup and fetch use those defaults.
        if (getArguments() != null) {
            categoryId = getArguments().getInt(ARG_PARAM_CATEGORY_ID);
            year = getArguments().getInt(ARG_PARAM_YEAR);
            isInSub = getArguments().getBoolean(ARG_PARAM_IS_INSUB);
            Log.d("debug", "Song create " + categoryId);
        }

        // Runs before the cache read so that the error box starts hidden and the refresh listener
        // is attached even if the code below throws.
        setupSwipeRefresh();
        // Any failure while reading the cache or building the adapter is reported, and the code
        // continues so that the toolbar and ads are still set up.
        try {
            songs = SongListCache.getInstance().getCachedSongs(categoryId, year, getActivity());

            adapter = new ListSongAdapter(getActivity());
            listView.setAdapter(adapter);
            // A stale or empty cache triggers a silent fetch (no toast). Otherwise the cached
            // array is rendered at once without any network call.
            if (isCacheExpired()) {
                loadSongs(false);
            } else {
                updateSongList();

            }
            adapter.setSongClickListener(this);
        } catch (Exception e) {
            CrashReporter.report(e);
        }
        setupToolbar();
        refreshAds();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Registered here and unregistered in onPause, so the receiver only acts while the
        // fragment is in the foreground.
        mainActivity.registerReceiver(adsUpdatedReceiver, new IntentFilter("ADS_UPDATED"));
    }

    @Override
    public void onPause() {
        super.onPause();

        if (adsUpdatedReceiver != null) {
            mainActivity.unregisterReceiver(adsUpdatedReceiver);
        }
    }

    /**
     * Returns true for a null or empty cache and whenever the year check passes. Otherwise it
     * compares the age to one week: a list written eight days ago (691,200,000 ms) is expired,
     * while one written three days ago (259,200,000 ms) is not.
     */
    private boolean isCacheExpired() {
        if (songs == null || songs.length == 0) {
            return true;
        }

        if (AppStrings.getInstance().isYearAllowed(getContext(), categoryId, year)) {
            return true;
        }

        long lastUpdateTime = SongListCache.getInstance().getLastUpdateTime(categoryId, year, getContext());
        // cached list is considered stale after one week (in milliseconds)
        return lastUpdateTime < 0 || (System.currentTimeMillis() - lastUpdateTime) > 604800000L;
    }

    private void setupToolbar() {
        // Inside a sub screen the toolbar is hidden, and none of the menu, search or title setup
        // below takes place.
        if (isInSub) {
            toolbar.setVisibility(View.GONE);

        } else {
            toolbar.setVisibility(View.VISIBLE);

            toolbar.inflateMenu(R.menu.menu_feature);
            final MenuItem followItem = toolbar.getMenu().findItem(R.id.action_menu_follow);
            String topicName = AppStrings.getSourceKey(categoryId);

            // Categories whose source key equals "global", ignoring case, get no follow action at
            // all.
            if (topicName.equalsIgnoreCase("global")) {
                followItem.setVisible(false);
            } else {
                followItem.setVisible(true);

                // The icon and title are set from the stored preference, so they match the
                // subscription state recorded after the last successful toggle.
                if (preferences.isFollowFeature(categoryId)) {
                    followItem.setIcon(R.drawable.ic_following);
                    followItem.setTitle(R.string.toolbar_feature_follow);
                } else {
                    followItem.setIcon(R.drawable.ic_unfollow);
                    followItem.setTitle(R.string.toolbar_feature_unfollow);
                }

                followItem.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
                    @Override
                    public boolean onMenuItemClick(MenuItem item) {
                        // The stored preference, not the icon, decides which way this tap toggles.
                        final ProgressDialog dialog = new ProgressDialog(getContext());
                        if (preferences.isFollowFeature(categoryId)) {
                            dialog.setMessage(getString(R.string.dialog_unsubscribe_feature));
                            dialog.show();

                            // The topic call and preference write run off the main thread. The
                            // icon, toast and dialog changes are posted back with runOnUiThread
                            // because views may only be touched on the main thread.
                            new Thread(new Runnable() {
                                @Override
                                public void run() {
                                    try {
                                        setTopicSubscribed(false);
                                        // The preference is written only after setTopicSubscribed
                                        // returns normally, so a thrown exception leaves the
                                        // stored state unchanged.
                                        preferences.setFollowFeature(categoryId, false);
                                        getActivity().runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                followItem.setIcon(R.drawable.ic_unfollow);
                                                followItem.setTitle(R.string.toolbar_feature_unfollow);
                                                ToastUtils.showToast(getContext(), getString(R.string.toast_status_turn_off_notify_feature));
                                                dialog.dismiss();
                                            }
                                        });
                                    } catch (Exception e) {
                                        CrashReporter.report(e);
                                        // The fallback post is guarded separately because
                                        // getActivity() returns null once the fragment is
                                        // detached, and the dialog would otherwise stay on screen.
                                        try {
                                            getActivity().runOnUiThread(new Runnable() {
                                                public void run() {
                                                    ToastUtils.showToast(getContext(), getString(R.string.toast_status_subscribe_error));
                                                    dialog.dismiss();
                                                }
                                            });
                                        } catch (Exception e2) {
                                            CrashReporter.report(e2);
                                        }
                                    }
                                }
                            }).start();

                        } else {
                            // Mirror of the branch above: it subscribes, stores true, and shows
                            // the following icon.
                            dialog.setMessage(getString(R.string.dialog_subscribe_feature));
                            dialog.show();
                            new Thread(new Runnable() {
                                @Override
                                public void run() {
                                    try {
                                        setTopicSubscribed(true);
                                        preferences.setFollowFeature(categoryId, true);
                                        getActivity().runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                followItem.setIcon(R.drawable.ic_following);
                                                followItem.setTitle(R.string.toolbar_feature_follow);
                                                ToastUtils.showToast(getContext(), getString(R.string.toast_status_turn_on_notify_feature));
                                                dialog.dismiss();
                                            }
                                        });
                                    } catch (Exception e) {
                                        CrashReporter.report(e);
                                        try {

                                            getActivity().runOnUiThread(new Runnable() {
                                                public void run() {
                                                    ToastUtils.showToast(getContext(), getString(R.string.toast_status_subscribe_error));
                                                    dialog.dismiss();
                                                    dialog.dismiss();
                                                }
                                            });
                                        } catch (Exception e2) {
                                            CrashReporter.report(e2);
                                        }
                                    }
                                }
                            }).start();
                        }

                        // Returning true marks the menu click as handled, so no other handler
                        // receives it.
                        return true;
                    }
                });
            }

            final SearchView searchView = (SearchView) toolbar.getMenu().findItem(R.id.action_menu_search).getActionView();
            searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
                @Override
                public boolean onQueryTextSubmit(String query) {
                    return false;
                }

                @Override
                public boolean onQueryTextChange(String newText) {
                    // Filters on every keystroke. Returning false leaves the SearchView's default
                    // behaviour in place.
                    filterSongs(newText);
                    return false;
                }
            });
            ((MainActivity) getActivity()).setupDrawerToggle(toolbar);
            toolbar.setTitle(AppStrings.getTitle(categoryId));
        }
    }

    private void setupSwipeRefresh() {
        swipeRefreshLayout.setOnRefreshListener(this);
        // The four colours cycle in the pull-to-refresh spinner.
        swipeRefreshLayout.setColorSchemeColors(getResources().getColor(R.color.holo_blue_bright), getResources().getColor(R.color.holo_green_light),
                getResources().getColor(R.color.holo_blue_dark), getResources().getColor(R.color.holo_orange_light));
        swipeRefreshLayout.setRecyclerView(listView);
        // Stays hidden until updateSongList finds nothing to show.
        viewBoxError.setVisibility(View.GONE);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_song;
    }

    /**
     * Does nothing until the activity's loader reports an ad as loaded. Then it takes the spacing
     * and first position from the activity's list setting and forces a full rebind so that ad
     * slots appear.
     */
    private void refreshAds() {
        if (mainActivity.nativeAdLoader != null && mainActivity.nativeAdLoader.isAdLoaded()) {
            adapter.setAdInterval(mainActivity.nativeListSetting.distance);
            adapter.setAdOffset(mainActivity.nativeListSetting.item_start);
            adapter.setAdManager(mainActivity.nativeAdLoader);
            adapter.notifyDataSetChanged();
        }
    }

    public void filterSongs(String query) {
        // Matching is a case-insensitive substring test on the title. For example, the query "
        // Tea " becomes "tea" and matches "Green Tea Talk". An empty query matches every song,
        // because contains("") is always true.
        String keySearch = query.trim().toLowerCase();
        List<Song> filterSongs = new ArrayList<Song>();
        // With no loaded list, the adapter keeps whatever it currently shows.
        if (songs == null) {
            Logger.logInfo("ListSongFragment", "List song null");
        } else {
            for (Song song : songs) {
                if (song.getTitle().toLowerCase().contains(keySearch)) {
                    filterSongs.add(song);
                }
            }
            adapter.setSongs(filterSongs.toArray(new Song[filterSongs.size()]));
            adapter.notifyDataSetChanged();
        }
    }

    @OnClick(R.id.btn_refresh)
    public void onClick(View view) {
        // Only the refresh button in the error box is bound here; it reloads with toasts enabled.
        switch (view.getId()) {
            case R.id.btn_refresh:
                loadSongs(true);
                break;
            default:
                break;
        }
    }

    private void setTopicSubscribed(boolean subscribed) {
        // The topic name comes from getSourceName, while the toolbar's visibility check uses
        // getSourceKey.
        String topicName = AppStrings.getSourceName(categoryId);
        if (subscribed) {
            FirebaseMessaging.getInstance().subscribeToTopic(topicName);
        } else {
            FirebaseMessaging.getInstance().unsubscribeFromTopic(topicName);
        }
    }

    /**
     * showToast is true for user-initiated loads (swipe and the refresh button) and false for the
     * automatic load on startup. In every case the spinner is stopped and the list is re-rendered.
     */
    private void loadSongs(final boolean showToast) {
        LessonRequest request = new LessonRequest(getContext(), categoryId, year);
        request.fetch(
                new Response.Listener<Song[]>() {
                    @Override
                    public void onResponse(Song[] response) {
                        swipeRefreshLayout.setRefreshing(false);
                        // A null or empty response keeps the previous songs and the cache
                        // unchanged, so a failed fetch never wipes an existing list.
                        if (response == null || response.length == 0) {
                            try {
                                if (showToast) {
                                    ToastUtils.showToast(getContext(), R.string.toast_status_load_failed);
                                }
                            } catch (Exception e) {
                                CrashReporter.report(e);
                            }
                            updateSongList();
                            return;
                        }
                        try {
                            if (showToast) {
                                ToastUtils.showToast(getContext(), R.string.toast_status_load_success);
                            }
                        } catch (Exception e) {
                            CrashReporter.report(e);
                        }
                        // On success the new array is rendered first, then written to the cache
                        // with a fresh timestamp for isCacheExpired, and the category's current id
                        // is cleared.
                        songs = response;
                        updateSongList();
                        SongListCache.getInstance().putCachedSongs(categoryId, year, songs, getActivity());
                        AppStrings.getInstance().clearCurrentId(categoryId);
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // A network error behaves like an empty response: it stops the spinner,
                        // optionally shows a toast, and re-renders whatever songs already holds.
                        swipeRefreshLayout.setRefreshing(false);
                        try {
                            if (showToast) {
                                ToastUtils.showToast(getContext(), R.string.toast_status_load_failed);
                            }
                        } catch (Exception e) {
                            CrashReporter.report(e);
                        }
                        updateSongList();
                    }
                }
        );
    }

    private void updateSongList() {
        // When empty, only the error box is shown and the adapter keeps its previous rows. When
        // non-empty, the adapter receives the full list, which overrides any active search filter.
        if (songs == null || songs.length == 0) {
            viewBoxError.setVisibility(View.VISIBLE);
        } else {
            viewBoxError.setVisibility(View.GONE);
            adapter.updateSongs(songs);
            Logger.logInfo("ListSongFragment", "Size current : " + songs.length);

            listView.invalidate();
        }
    }

    /**
     * Called by the swipe layout on a pull gesture; it uses the same path as the refresh button.
     */
    @Override
    public void onRefresh() {
        loadSongs(true);
    }

    @Override
    public void onSongClick(Song[] songs, int position) {
        mainActivity.playSongs(songs, position);
    }


}
