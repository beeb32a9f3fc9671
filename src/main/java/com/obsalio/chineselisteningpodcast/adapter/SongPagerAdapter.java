/*
 * Feeds a ViewPager with one song-list page per year of a single category, in the order of the
 * years list. FragmentPagerAdapter calls getItem only when no fragment with the page's tag exists
 * yet. A page fragment is therefore built once and can be found again later through
 * findPageFragment.
 */
package com.obsalio.chineselisteningpodcast.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.obsalio.chineselisteningpodcast.activity.fragment.listsong.ListSongFragment;

import java.util.ArrayList;

/**
 * One ListSongFragment page per year of a category, titled with the year.
 */
public class SongPagerAdapter extends FragmentPagerAdapter {
    private final FragmentManager fragmentManager;
    private final ArrayList<Integer> years;
    private final int category;

    public SongPagerAdapter(FragmentManager fm, ArrayList<Integer> years, int category) {
        super(fm);
        this.fragmentManager = fm;
        this.years = years;
        this.category = category;
    }

    @Override
    public Fragment getItem(int position) {
        return ListSongFragment.newInstance(category, years.get(position), true);
    }

    @Override
    public int getCount() {
        return years.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return String.valueOf(years.get(position));
    }

    /**
     * The page's fragment by the tag FragmentPagerAdapter gives it, or null when it was not made.
     */
    public Fragment findPageFragment(int pagerViewId, int position) {
        // Rebuilds FragmentPagerAdapter's tag from the pager's view id and getItemId. getItemId is
        // not overridden here, so it equals the position, and page 2 has the tag
        // android:switcher:<pagerViewId>:2.
        return fragmentManager.findFragmentByTag("android:switcher:" + pagerViewId + ":" + getItemId(position));
    }
}
