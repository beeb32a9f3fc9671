/*
 * Binds the playlist fragment's five view fields to views found by resource id in the source,
 * casting the list, empty-message text, checkmark image and toolbar to their declared types. reset
 * sets each of them back to null.
 */
package com.obsalio.chineselisteningpodcast.activity.fragment.listsong;

import android.view.View;

import butterknife.ButterKnife;

import com.obsalio.chineselisteningpodcast.R;

public class PlaylistFragment$$ViewInjector<T extends PlaylistFragment>
    implements ButterKnife.Injector<T>
{

    @Override
    public void inject(ButterKnife.Finder finder, T target, Object source)
    {
        target.listView = finder.castView(finder.findRequiredView(source, R.id.listView, "field 'listView'"), R.id.listView, "field 'listView'");
        // The empty-message field uses the same resource id that the song list screen uses for its
        // error box.
        target.viewBoxEmpty = finder.castView(finder.findRequiredView(source, R.id.box_error_load_data, "field 'viewBoxEmpty'"), R.id.box_error_load_data, "field 'viewBoxEmpty'");
        target.imgChecked = finder.castView(finder.findRequiredView(source, R.id.img_read, "field 'imgChecked'"), R.id.img_read, "field 'imgChecked'");
        target.layoutGuide = finder.findRequiredView(source, R.id.layout_guide, "field 'layoutGuide'");
        target.toolbar = finder.castView(finder.findRequiredView(source, R.id.toolbar, "field 'toolbar'"), R.id.toolbar, "field 'toolbar'");
    }

    @Override
    public void reset(T target)
    {
        target.listView = null;
        target.viewBoxEmpty = null;
        target.imgChecked = null;
        target.layoutGuide = null;
        target.toolbar = null;
    }
}
