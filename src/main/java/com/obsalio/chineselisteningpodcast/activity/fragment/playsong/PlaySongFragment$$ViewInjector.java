/*
 * Wires the player fragment's view fields to the views in its layout. inject looks up each of
 * fourteen ids in the given source, casts each view to its field's type and stores it on the
 * target, and reset sets those same fields back to null. The two methods must stay in step: a
 * field added to one needs a matching line in the other.
 */
package com.obsalio.chineselisteningpodcast.activity.fragment.playsong;

import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.obsalio.chineselisteningpodcast.R;
import com.obsalio.chineselisteningpodcast.view.CirclePageIndicator;

/**
 * Bound to PlaySongFragment or a subclass, so its package-private view fields can be assigned
 * directly from this package.
 */
public class PlaySongFragment$$ViewInjector<T extends com.obsalio.chineselisteningpodcast.activity.fragment.playsong.PlaySongFragment> implements ButterKnife.Injector<T> {
  @Override
  public void inject(final ButterKnife.Finder finder, final T target, Object source) {
    // This local is reused for every lookup. findRequiredView fails when an id is missing from the
    // source, and the quoted field description is used in that failure message.
    View view;
    view = finder.findRequiredView(source, R.id.seek_bar_progress, "field 'seekBar'");
    target.seekBar = finder.castView(view, R.id.seek_bar_progress, "field 'seekBar'");
    view = finder.findRequiredView(source, R.id.play_or_pause, "field 'playPauseBtn'");
    target.playPauseBtn = finder.castView(view, R.id.play_or_pause, "field 'playPauseBtn'");
    view = finder.findRequiredView(source, R.id.btnStop, "field 'stopBtn'");
    target.stopBtn = finder.castView(view, R.id.btnStop, "field 'stopBtn'");
    view = finder.findRequiredView(source, R.id.txt_current_time, "field 'curTimeTxt'");
    target.curTimeTxt = finder.castView(view, R.id.txt_current_time, "field 'curTimeTxt'");
    view = finder.findRequiredView(source, R.id.txt_total_time, "field 'totalTimeTxt'");
    target.totalTimeTxt = finder.castView(view, R.id.txt_total_time, "field 'totalTimeTxt'");
    view = finder.findRequiredView(source, R.id.toolbar_title, "field 'txtToolbarTitle'");
    target.txtToolbarTitle = finder.castView(view, R.id.toolbar_title, "field 'txtToolbarTitle'");
    view = finder.findRequiredView(source, R.id.play_pre, "field 'preBtn'");
    target.preBtn = finder.castView(view, R.id.play_pre, "field 'preBtn'");
    view = finder.findRequiredView(source, R.id.play_next, "field 'nextBtn'");
    target.nextBtn = finder.castView(view, R.id.play_next, "field 'nextBtn'");
    view = finder.findRequiredView(source, R.id.play_mode, "field 'playModeBtn'");
    target.playModeBtn = finder.castView(view, R.id.play_mode, "field 'playModeBtn'");
    view = finder.findRequiredView(source, R.id.txt_speed, "field 'speedTxt'");
    target.speedTxt = finder.castView(view, R.id.txt_speed, "field 'speedTxt'");
    // There is no cast here because the viewBalance field is a plain View.
    view = finder.findRequiredView(source, R.id.txt_balance_speed, "field 'viewBalance'");
    target.viewBalance = view;
    view = finder.findRequiredView(source, R.id.layout_indicator, "field 'circlePageIndicator'");
    target.circlePageIndicator = finder.castView(view, R.id.layout_indicator, "field 'circlePageIndicator'");
    view = finder.findRequiredView(source, R.id.pagerInfo, "field 'pager'");
    target.pager = finder.castView(view, R.id.pagerInfo, "field 'pager'");
    view = finder.findRequiredView(source, R.id.toolbar, "field 'toolbar'");
    target.toolbar = finder.castView(view, R.id.toolbar, "field 'toolbar'");
  }

  @Override
  public void reset(T target) {
    target.seekBar = null;
    target.playPauseBtn = null;
    target.stopBtn = null;
    target.curTimeTxt = null;
    target.totalTimeTxt = null;
    target.txtToolbarTitle = null;
    target.preBtn = null;
    target.nextBtn = null;
    target.playModeBtn = null;
    target.speedTxt = null;
    target.viewBalance = null;
    target.circlePageIndicator = null;
    target.pager = null;
    target.toolbar = null;
  }
}
