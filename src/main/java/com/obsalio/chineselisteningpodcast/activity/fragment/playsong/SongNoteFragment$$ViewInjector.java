/*
 * Binds the note list and error box. inject finds R.id.recycle_note and R.id.errorBox in the
 * source, failing with a message that names the field if either is missing. It casts the first to
 * RecyclerView and stores both on the target. reset nulls both.
 */
package com.obsalio.chineselisteningpodcast.activity.fragment.playsong;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import butterknife.ButterKnife;

import com.obsalio.chineselisteningpodcast.R;

public class SongNoteFragment$$ViewInjector<T extends com.obsalio.chineselisteningpodcast.activity.fragment.playsong.SongNoteFragment> implements ButterKnife.Injector<T> {
  @Override public void inject(ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.recycle_note, "field 'recyclerViewNote'");
    target.recyclerViewNote = finder.castView(view, R.id.recycle_note, "field 'recyclerViewNote'");
    view = finder.findRequiredView(source, R.id.errorBox, "field 'errorView'");
    target.errorView = view;
  }

  @Override public void reset(T target) {
    target.recyclerViewNote = null;
    target.errorView = null;
  }
}
