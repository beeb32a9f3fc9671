/*
 * Binds the required intro image view into FragmentIntro.imgIntro and clears it on reset; the
 * finder throws if the view is missing or is not an ImageView.
 */
package com.obsalio.chineselisteningpodcast.activity.fragment.other;

import android.view.View;
import android.widget.ImageView;

import butterknife.ButterKnife;

import com.obsalio.chineselisteningpodcast.R;

public class FragmentIntro$$ViewInjector<T extends FragmentIntro> implements ButterKnife.Injector<T> {
  public void inject(ButterKnife.Finder finder, T target, Object source) {
    target.imgIntro = finder.castView(finder.findRequiredView(source, R.id.img_intro, "field 'imgIntro'"),
        R.id.img_intro, "field 'imgIntro'");
  }

  public void reset(T target) {
    target.imgIntro = null;
  }
}
