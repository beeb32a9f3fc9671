/*
 * Binds the settings screen's views into SettingFragment fields and routes clicks on six of them
 * to its single onClick method. Every view is looked up as required, so a missing id throws with
 * the quoted description. The three check boxes are stored and also get a click listener, the
 * three text views and the toolbar are only stored, and the three layout rows only get listeners.
 * reset clears the stored fields.
 */
package com.obsalio.chineselisteningpodcast.activity.fragment.other;

import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.obsalio.chineselisteningpodcast.R;

public class SettingFragment$$ViewInjector<T extends SettingFragment> implements ButterKnife.Injector<T> {
  /**
   * finder and target are final so the anonymous listeners can capture them. Each listener passes
   * the clicked view on, so onClick can switch on its id.
   */
  public void inject(final ButterKnife.Finder finder, final T target, Object source) {
    // Reused for every lookup that also needs a listener attached.
    View view;
    view = finder.findRequiredView(source, R.id.cb_notify_setting, "field 'cbNotify' and method 'onClick'");
    target.cbNotify = finder.castView(view, R.id.cb_notify_setting, "field 'cbNotify'");
    // DebouncingOnClickListener drops repeated clicks that arrive before the first one has been
    // handled, so a quick double tap calls onClick once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View clicked) {
        target.onClick(clicked);
      }
    });
    view = finder.findRequiredView(source, R.id.cb_touch_translate, "field 'cbTouchTranslate' and method 'onClick'");
    target.cbTouchTranslate = finder.castView(view, R.id.cb_touch_translate, "field 'cbTouchTranslate'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View clicked) {
        target.onClick(clicked);
      }
    });
    view = finder.findRequiredView(source, R.id.cb_auto_head_phone, "field 'cbHeadSetAuto' and method 'onClick'");
    target.cbHeadSetAuto = finder.castView(view, R.id.cb_auto_head_phone, "field 'cbHeadSetAuto'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View clicked) {
        target.onClick(clicked);
      }
    });
    target.txtFontSize = finder.castView(finder.findRequiredView(source, R.id.txt_font_size, "field 'txtFontSize'"), R.id.txt_font_size, "field 'txtFontSize'");
    target.txtDict = finder.castView(finder.findRequiredView(source, R.id.txt_dict, "field 'txtDict'"), R.id.txt_dict, "field 'txtDict'");
    target.toolbar = finder.castView(finder.findRequiredView(source, R.id.toolbar, "field 'toolbar'"), R.id.toolbar, "field 'toolbar'");
    target.txtDownload = finder.castView(finder.findRequiredView(source, R.id.txt_download, "field 'txtDownload'"), R.id.txt_download, "field 'txtDownload'");
    // The rows have no fields; they are looked up only to attach a listener, so their description
    // names just the method.
    view = finder.findRequiredView(source, R.id.layout_font_size, "method 'onClick'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View clicked) {
        target.onClick(clicked);
      }
    });
    view = finder.findRequiredView(source, R.id.layout_dict, "method 'onClick'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View clicked) {
        target.onClick(clicked);
      }
    });
    view = finder.findRequiredView(source, R.id.layout_download, "method 'onClick'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View clicked) {
        target.onClick(clicked);
      }
    });
  }

  /**
   * Only the field references are cleared; the listeners set in inject stay on the views.
   */
  public void reset(T target) {
    target.cbNotify = null;
    target.cbTouchTranslate = null;
    target.cbHeadSetAuto = null;
    target.txtFontSize = null;
    target.txtDict = null;
    target.toolbar = null;
    target.txtDownload = null;
  }
}
