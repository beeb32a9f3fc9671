/*
 * Binds the three required views of a SubCategoryFragment layout into its tabs, pager and toolbar
 * fields, and clears them again on reset. Each lookup goes through the finder, so a view that is
 * missing or of the wrong type fails with the quoted field description.
 */
package com.obsalio.chineselisteningpodcast.activity.fragment.listsong;

import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.view.View;

import butterknife.ButterKnife;

import com.obsalio.chineselisteningpodcast.R;

public class SubCategoryFragment$$ViewInjector<T extends SubCategoryFragment> implements ButterKnife.Injector<T> {
  public void inject(ButterKnife.Finder finder, final T target, Object source) {
    target.tabs = finder.castView(finder.findRequiredView(source, R.id.tabs, "field 'tabs'"),
        R.id.tabs, "field 'tabs'");
    target.pager = finder.castView(finder.findRequiredView(source, R.id.pager, "field 'pager'"),
        R.id.pager, "field 'pager'");
    target.toolbar = finder.castView(finder.findRequiredView(source, R.id.toolbar, "field 'toolbar'"),
        R.id.toolbar, "field 'toolbar'");
  }

  /**
   * Drops the view references so the fragment holds none after its views go away; inject must run
   * again before these fields are used.
   */
  public void reset(T target) {
    target.tabs = null;
    target.pager = null;
    target.toolbar = null;
  }
}
