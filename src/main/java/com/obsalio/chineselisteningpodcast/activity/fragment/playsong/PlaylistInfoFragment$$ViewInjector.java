/*
 * Binds the playlist fragment's list view. inject looks up R.id.listView in the source, fails with
 * a message naming field 'listView' if it is absent, then casts it and stores it in the target.
 * reset nulls that field.
 */
package com.obsalio.chineselisteningpodcast.activity.fragment.playsong;

import android.view.View;
import android.widget.ListView;

import butterknife.ButterKnife;

import com.obsalio.chineselisteningpodcast.R;

public class PlaylistInfoFragment$$ViewInjector<T extends com.obsalio.chineselisteningpodcast.activity.fragment.playsong.PlaylistInfoFragment> implements ButterKnife.Injector<T> {
  @Override public void inject(ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.listView, "field 'listView'");
    target.listView = finder.castView(view, R.id.listView, "field 'listView'");
  }

  @Override public void reset(T target) {
    target.listView = null;
  }
}
