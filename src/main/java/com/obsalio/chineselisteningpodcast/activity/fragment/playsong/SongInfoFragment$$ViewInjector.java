/*
 * Binds the transcript WebView. inject finds R.id.web_transcript in the source, fails with a
 * message naming field 'webTranscript' if missing, casts it and stores it on the target. reset
 * clears that field.
 */
package com.obsalio.chineselisteningpodcast.activity.fragment.playsong;

import android.view.View;
import android.webkit.WebView;

import butterknife.ButterKnife;

import com.obsalio.chineselisteningpodcast.R;

public class SongInfoFragment$$ViewInjector<T extends com.obsalio.chineselisteningpodcast.activity.fragment.playsong.SongInfoFragment> implements ButterKnife.Injector<T> {
  @Override public void inject(ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.web_transcript, "field 'webTranscript'");
    target.webTranscript = finder.castView(view, R.id.web_transcript, "field 'webTranscript'");
  }

  @Override public void reset(T target) {
    target.webTranscript = null;
  }
}
