/*
 * Connects the song list fragment to its layout. inject looks up each required view by resource id
 * in the source, casts it to the field's type and assigns it to the target. It then routes taps on
 * the refresh button to the target's onClick through a debouncing listener. reset nulls the same
 * five fields so the fragment stops referencing the views.
 */
package com.obsalio.chineselisteningpodcast.activity.fragment.listsong;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.obsalio.chineselisteningpodcast.R;

public class ListSongFragment$$ViewInjector<T extends ListSongFragment>
    implements ButterKnife.Injector<T>
{

    @Override
    public void inject(ButterKnife.Finder finder, final T target, Object source)
    {
        target.listView = finder.castView(finder.findRequiredView(source, R.id.listView, "field 'listView'"), R.id.listView, "field 'listView'");
        target.viewBoxError = finder.findRequiredView(source, R.id.box_error_load_data, "field 'viewBoxError'");
        target.swipeRefreshLayout = finder.castView(finder.findRequiredView(source, R.id.swipe, "field 'swipeRefreshLayout'"), R.id.swipe, "field 'swipeRefreshLayout'");
        target.rootLayout = finder.findRequiredView(source, R.id.layout_root, "field 'rootLayout'");
        target.toolbar = finder.castView(finder.findRequiredView(source, R.id.toolbar, "field 'toolbar'"), R.id.toolbar, "field 'toolbar'");
        ((View)finder.findRequiredView(source, R.id.btn_refresh, "method 'onClick'")).setOnClickListener(new DebouncingOnClickListener() {

            @Override
            public void doClick(View view)
            {
                // The debouncing base class drops taps that arrive while an earlier tap is still
                // pending, so a quick burst of taps starts one reload rather than several.
                target.onClick(view);
            }
        });
    }

    @Override
    public void reset(T target)
    {
        target.listView = null;
        target.viewBoxError = null;
        target.swipeRefreshLayout = null;
        target.rootLayout = null;
        target.toolbar = null;
    }
}
