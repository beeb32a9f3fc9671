/*
 * Wires the six views of a song row into a song view holder's fields, and clears them again, in
 * the same way as the ad-row injector. Each id is required and is cast to the field's type, so a
 * missing or mistyped view fails at injection.
 */
package com.obsalio.chineselisteningpodcast.adapter;

import android.view.View;

import butterknife.ButterKnife;

import com.obsalio.chineselisteningpodcast.R;

public class ListSongAdapter$RecyclerItemViewHolder$$ViewInjector<T extends ListSongAdapter.RecyclerItemViewHolder> implements ButterKnife.Injector<T> {
    @Override public void inject(ButterKnife.Finder finder, final T target, Object source) {
        View view;
        // The ids and field names differ here: label fills text and desc fills description. The
        // quoted string only names the field in the failure message.
        view = finder.findRequiredView(source, R.id.label, "field 'text'");
        target.text = finder.castView(view, R.id.label, "field 'text'");
        view = finder.findRequiredView(source, R.id.desc, "field 'description'");
        target.description = finder.castView(view, R.id.desc, "field 'description'");
        view = finder.findRequiredView(source, R.id.img_title, "field 'imgTitle'");
        target.imgTitle = finder.castView(view, R.id.img_title, "field 'imgTitle'");
        view = finder.findRequiredView(source, R.id.imgDownload, "field 'imgDownload'");
        target.imgDownload = finder.castView(view, R.id.imgDownload, "field 'imgDownload'");
        view = finder.findRequiredView(source, R.id.imgPlayList, "field 'imgPlaylist'");
        target.imgPlaylist = finder.castView(view, R.id.imgPlayList, "field 'imgPlaylist'");
        view = finder.findRequiredView(source, R.id.txt_watched, "field 'txtWatched'");
        target.txtWatched = finder.castView(view, R.id.txt_watched, "field 'txtWatched'");
    }

    /**
     * Nulls exactly the six fields that inject set.
     */
    @Override public void reset(T target) {
        target.text = null;
        target.description = null;
        target.imgTitle = null;
        target.imgDownload = null;
        target.imgPlaylist = null;
        target.txtWatched = null;
    }
}
