/*
 * Binds MainActivity's four view fields to views in its inflated layout and clears them again.
 */
package com.obsalio.chineselisteningpodcast.activity;

import android.support.design.widget.NavigationView;
import android.support.v4.widget.DrawerLayout;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import butterknife.ButterKnife;

import com.obsalio.chineselisteningpodcast.R;

public class MainActivity$$ViewInjector<T extends MainActivity> implements ButterKnife.Injector<T> {
  /**
   * Each lookup is required, so ButterKnife fails during inject if the layout lacks one of these
   * ids, and the quoted field text is what its error names. Each found view is cast to the field's
   * declared type before it is stored on the target.
   */
  @Override public void inject(ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.drawer_layout, "field 'drawerLayout'");
    target.drawerLayout = finder.castView(view, R.id.drawer_layout, "field 'drawerLayout'");
    view = finder.findRequiredView(source, R.id.layout_root, "field 'rootLayout'");
    target.rootLayout = finder.castView(view, R.id.layout_root, "field 'rootLayout'");
    view = finder.findRequiredView(source, R.id.adsContainer, "field 'containerLayout'");
    target.containerLayout = finder.castView(view, R.id.adsContainer, "field 'containerLayout'");
    view = finder.findRequiredView(source, R.id.navigation_view, "field 'navigationView'");
    target.navigationView = finder.castView(view, R.id.navigation_view, "field 'navigationView'");
  }

  /**
   * Clears the same four fields inject sets; a field added to inject must also be nulled here.
   */
  @Override public void reset(T target) {
    target.drawerLayout = null;
    target.rootLayout = null;
    target.containerLayout = null;
    target.navigationView = null;
  }
}
