/*
 * Shows one content category as a tabbed pager of song lists, with a toolbar that offers follow
 * and search actions. The category number arrives in the arguments under "param1"; onActivityReady
 * reads it first, and then setupToolbar and setupViewPager use it to pick the title, the year tabs
 * and the messaging topic. Following toggles a topic subscription on a worker thread and stores
 * the choice in preferences. The search box forwards each text change to the song list page that
 * is currently shown. The tabs, pager and toolbar fields are filled by view injection.
 */
package com.obsalio.chineselisteningpodcast.activity.fragment.listsong;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;

import butterknife.InjectView;

import com.google.firebase.messaging.FirebaseMessaging;
import com.obsalio.chineselisteningpodcast.CrashReporter;
import com.obsalio.chineselisteningpodcast.R;
import com.obsalio.chineselisteningpodcast.activity.MainActivity;
import com.obsalio.chineselisteningpodcast.activity.fragment.BaseFragment;
import com.obsalio.chineselisteningpodcast.adapter.SongPagerAdapter;
import com.obsalio.chineselisteningpodcast.manager.data.AppStrings;
import com.obsalio.chineselisteningpodcast.manager.data.YearFilterCache;
import com.obsalio.chineselisteningpodcast.utils.ToastUtils;

import java.util.ArrayList;

public class SubCategoryFragment extends BaseFragment {
    @InjectView(R.id.tabs)
    TabLayout tabs;
    @InjectView(R.id.pager)
    ViewPager pager;
    @InjectView(R.id.toolbar)
    Toolbar toolbar;

    /**
     * Category number from the arguments. It stays 0 when no arguments were set, and every title,
     * year list, source key and topic lookup below uses it.
     */
    private int categoryType;

    /**
     * Created in setupViewPager, which runs after the search listener is registered; the listener
     * reads it only when the query text changes.
     */
    private SongPagerAdapter pagerAdapter;

    public SubCategoryFragment() {
    }


    /**
     * Stores the category under "param1", the same key onActivityReady reads. Passing it as a
     * fragment argument keeps it when the system recreates the fragment.
     */
    public static SubCategoryFragment newInstance(int categoryType) {
        SubCategoryFragment fragment = new SubCategoryFragment();
        Bundle args = new Bundle();
        args.putInt("param1", categoryType);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected void bindViews(View view) {

    }

    @Override
    protected void onActivityReady() {
        super.onActivityReady();
        // Without arguments, categoryType keeps its current value, which is 0 for a fresh
        // instance.
        if (getArguments() != null) {
            categoryType = getArguments().getInt("param1");
        }
        // Both setup calls depend on categoryType, so it is read before either of them runs.
        setupToolbar();
        setupViewPager();
    }


    private void setupViewPager() {
        // One tab per year cached for this category. The adapter gets the same list and category,
        // and setupWithViewPager builds the tabs from the adapter's page titles.
        ArrayList<Integer> years = YearFilterCache.getInstance(getContext()).getYears(categoryType);
        pagerAdapter = new SongPagerAdapter(getChildFragmentManager(), years, categoryType);
        pager.setAdapter(pagerAdapter);
        tabs.setupWithViewPager(pager);
    }

    private void setupToolbar() {
        toolbar.setTitle(AppStrings.getTitle(categoryType));
        // Declared final so the click listener and the runnables posted back to the UI thread can
        // change its icon and title.
        final MenuItem followItem;
        toolbar.inflateMenu(R.menu.menu_feature);
        followItem = toolbar.getMenu().findItem(R.id.action_menu_follow);
        //hide the follow button for the "global" source
        if (AppStrings.getSourceKey(categoryType).equalsIgnoreCase("global")) {
            followItem.setVisible(false);
        } else {
            followItem.setVisible(true);
            // Icon and title mirror the stored follow flag; the click handler below keeps them in
            // step after each successful change.
            if (preferences.isFollowFeature(categoryType)) {
                followItem.setIcon(R.drawable.ic_following);
                followItem.setTitle(R.string.toolbar_feature_follow);
            } else {
                followItem.setIcon(R.drawable.ic_unfollow);
                followItem.setTitle(R.string.toolbar_feature_unfollow);
            }
            followItem.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
                @Override
                public boolean onMenuItemClick(MenuItem item) {
                    // A click reads the stored flag and flips it: a followed category is
                    // unsubscribed and any other is subscribed. The progress dialog stays up until
                    // a UI callback from the worker dismisses it.
                    final ProgressDialog dialog = new ProgressDialog(getContext());
                    if (preferences.isFollowFeature(categoryType)) {
                        dialog.setMessage(getString(R.string.dialog_unsubscribe_feature));
                        dialog.show();
                        // The topic change runs off the main thread. The preference is written
                        // only after updateSubscription returns without throwing, so a failure
                        // leaves the stored flag and the icon as they were.
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    updateSubscription(false);
                                    preferences.setFollowFeature(categoryType, false);
                                    // Views may only be touched on the UI thread, so the icon,
                                    // title, toast and dialog changes are posted back through the
                                    // activity.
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
                                    // The error path posts its own toast and dismissal. The post
                                    // is wrapped again because getActivity() returns null once the
                                    // fragment is detached, and that second failure is only
                                    // reported.
                                    try {
                                        getActivity().runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                ToastUtils.showToast(getContext(), getString(R.string.toast_status_subscribe_error));
                                                dialog.dismiss();
                                            }
                                        });
                                    } catch (Exception ex) {
                                        CrashReporter.report(ex);
                                    }
                                }
                            }
                        }).start();

                    } else {
                        dialog.setMessage(getString(R.string.dialog_subscribe_feature));
                        dialog.show();
                        // Same sequence as the unsubscribe branch, with the flag set to true and
                        // the following icon shown on success.
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    updateSubscription(true);
                                    preferences.setFollowFeature(categoryType, true);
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
                                            @Override
                                            public void run() {
                                                ToastUtils.showToast(getContext(), getString(R.string.toast_status_subscribe_error));
                                                dialog.dismiss();
                                                dialog.dismiss();
                                            }
                                        });
                                    } catch (Exception ex) {
                                        CrashReporter.report(ex);
                                    }
                                }
                            }
                        }).start();
                    }
                    // Returning true marks the click as handled.
                    return true;
                }
            });
        }

        // The search action's view is cast to the support SearchView; any other action view type
        // in the menu would throw here.
        final MenuItem searchMenu = toolbar.getMenu().findItem(R.id.action_menu_search);
        SearchView searchView = (SearchView) searchMenu.getActionView();
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                // Submitting adds nothing because filtering already happens on every change;
                // returning false leaves the SearchView's default submit handling in place.
                return false;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                // The visible page is looked up by the pager's id and current position. If that
                // page is not created yet the result is null and the change is ignored; otherwise
                // the page filters its songs by the typed text.
                ListSongFragment currentPage
                        = (ListSongFragment) pagerAdapter.findPageFragment(pager.getId(), pager.getCurrentItem());
                if (currentPage != null) {
                    currentPage.filterSongs(newText);
                }
                return false;
            }
        });

        ((MainActivity) getActivity()).setupDrawerToggle(toolbar);

    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_sub_category;
    }


    /**
     * Subscribes to or unsubscribes from the messaging topic named by the category's source name.
     * It is called from the worker threads above, and any exception it throws goes to their catch
     * blocks.
     */
    private void updateSubscription(boolean subscribe) {
        String feature = AppStrings.getSourceName(categoryType);
        if (subscribe) {
            FirebaseMessaging.getInstance().subscribeToTopic(feature);
        } else {
            FirebaseMessaging.getInstance().unsubscribeFromTopic(feature);
        }
    }
}
