/*
 * Wires the seven views of a native-ad row into the matching fields of an ad view holder, and
 * clears those fields again. inject looks up each id in the source with findRequiredView and casts
 * the result to the field's declared type. A layout that lacks one of these ids, or that holds a
 * view of another type, therefore fails during injection rather than on first use. The quoted
 * field name in each call only labels that failure message.
 */
package com.obsalio.chineselisteningpodcast.adapter;

import android.view.View;

import butterknife.ButterKnife;

import com.obsalio.chineselisteningpodcast.R;

public class ListSongAdapter$AdsNativeItemViewHolder$$ViewInjector<T extends ListSongAdapter.AdsNativeItemViewHolder> implements ButterKnife.Injector<T> {
    /**
     * ButterKnife.inject in the holder's constructor runs this, with the inflated ad row as the
     * source.
     */
    @Override public void inject(ButterKnife.Finder finder, final T target, Object source) {
        View view;
        view = finder.findRequiredView(source, R.id.native_ad_icon, "field 'nativeAdIcon'");
        target.nativeAdIcon = finder.castView(view, R.id.native_ad_icon, "field 'nativeAdIcon'");
        view = finder.findRequiredView(source, R.id.native_ad_title, "field 'nativeAdTitle'");
        target.nativeAdTitle = finder.castView(view, R.id.native_ad_title, "field 'nativeAdTitle'");
        view = finder.findRequiredView(source, R.id.native_ad_body, "field 'nativeAdBody'");
        target.nativeAdBody = finder.castView(view, R.id.native_ad_body, "field 'nativeAdBody'");
        view = finder.findRequiredView(source, R.id.native_ad_media, "field 'nativeAdMedia'");
        target.nativeAdMedia = finder.castView(view, R.id.native_ad_media, "field 'nativeAdMedia'");
        view = finder.findRequiredView(source, R.id.native_ad_call_to_action, "field 'nativeAdCallToAction'");
        target.nativeAdCallToAction = finder.castView(view, R.id.native_ad_call_to_action, "field 'nativeAdCallToAction'");
        view = finder.findRequiredView(source, R.id.native_ad_social_context, "field 'nativeAdSocialContext'");
        target.nativeAdSocialContext = finder.castView(view, R.id.native_ad_social_context, "field 'nativeAdSocialContext'");
        view = finder.findRequiredView(source, R.id.ad_choices_container, "field 'adChoicesContainer'");
        target.adChoicesContainer = finder.castView(view, R.id.ad_choices_container, "field 'adChoicesContainer'");
    }

    /**
     * Nulls the same seven fields that inject set, so the holder stops referencing the row's
     * views.
     */
    @Override public void reset(T target) {
        target.nativeAdIcon = null;
        target.nativeAdTitle = null;
        target.nativeAdBody = null;
        target.nativeAdMedia = null;
        target.nativeAdCallToAction = null;
        target.nativeAdSocialContext = null;
        target.adChoicesContainer = null;
    }
}
