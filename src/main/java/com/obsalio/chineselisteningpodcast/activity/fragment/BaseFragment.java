/*
 * Base fragment that inflates the layout a subclass names, injects its views with ButterKnife and
 * then calls bindViews. onActivityCreated calls exactly one hook: onReturn if this instance has
 * been through it before, setupFirstTime if there is no saved bundle, and restoreState otherwise.
 * After that it sets mainActivity and calls onActivityReady.
 */
package com.obsalio.chineselisteningpodcast.activity.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import butterknife.ButterKnife;

import com.obsalio.chineselisteningpodcast.activity.MainActivity;
import com.obsalio.chineselisteningpodcast.storage.AppPreferences;

public abstract class BaseFragment extends Fragment {

    protected MainActivity mainActivity;
    protected AppPreferences preferences;

    private boolean activityCreatedOnce = false;
    private Bundle savedState;
    /**
     * True only between an onCreate that received a bundle and the next onActivityCreated. If
     * state is saved in that window, no hook has run yet, so the original bundle is copied back
     * unchanged instead of calling saveState.
     */
    private boolean hasSavedState = false;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        preferences = AppPreferences.getInstance(getContext());
        if (savedInstanceState != null) {
            savedState = savedInstanceState;
            hasSavedState = true;
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        hasSavedState = false;
        super.onActivityCreated(savedInstanceState);
        if (activityCreatedOnce) {
            onReturn();
        } else if (savedInstanceState == null) {
            setupFirstTime();
        } else {
            restoreState(savedInstanceState);
        }
        activityCreatedOnce = true;
        // Set after the three hooks, so on the first pass they see mainActivity as null. The cast
        // throws ClassCastException if the host is not a MainActivity.
        mainActivity = (MainActivity) getActivity();
        onActivityReady();
    }

    protected void restoreState(Bundle savedInstanceState) {

    }

    protected void setupFirstTime() {

    }

    protected void onReturn() {

    }

    protected void onActivityReady() {

    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflated with no parent, so the root's layout_ attributes have no parent to resolve
        // against and the container argument goes unused.
        View v = inflater.inflate(getLayoutId(), null);
        ButterKnife.inject(this, v);
        bindViews(v);
        return v;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (hasSavedState && savedState != null) {
            outState.putAll(savedState);
        } else {
            saveState(outState);
        }
    }

    public void saveState(Bundle outState) {
    }

    protected abstract int getLayoutId();

    protected abstract void bindViews(View v);

    protected String getScreenName() {
        return getClass().getSimpleName();
    }
}
