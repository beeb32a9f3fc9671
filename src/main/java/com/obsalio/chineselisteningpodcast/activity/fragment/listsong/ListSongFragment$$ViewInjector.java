package com.obsalio.chineselisteningpodcast.activity.fragment.listsong;

import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.obsalio.chineselisteningpodcast.R;
import com.obsalio.chineselisteningpodcast.view.ListSwipeRefreshLayout;

/**
 * Binds ListSongFragment's fields to views by id. Each lookup is required, so a layout missing one
 * of these ids fails at inject time.
 */
public class ListSongFragment$$ViewInjector<T extends ListSongFragment>
    implements ButterKnife.Injector<T>
{

    @Override
    public void inject(ButterKnife.Finder finder, final T target, Object obj)
    {
        target.listView = (RecyclerView)finder.castView((View)finder.findRequiredView(obj, R.id.listView, "field 'listView'"), R.id.listView, "field 'listView'");
        target.viewBoxError = (View)finder.findRequiredView(obj, R.id.box_error_load_data, "field 'viewBoxError'");
        target.swipeRefreshLayout = (ListSwipeRefreshLayout)finder.castView((View)finder.findRequiredView(obj, R.id.swipe, "field 'swipeRefreshLayout'"), R.id.swipe, "field 'swipeRefreshLayout'");
        target.rootLayout = (View)finder.findRequiredView(obj, R.id.layout_root, "field 'rootLayout'");
        target.toolbar = (Toolbar)finder.castView((View)finder.findRequiredView(obj, R.id.toolbar, "field 'toolbar'"), R.id.toolbar, "field 'toolbar'");
        ((View)finder.findRequiredView(obj, R.id.btn_refresh, "method 'onClick'")).setOnClickListener(new DebouncingOnClickListener() {

            // DebouncingOnClickListener drops rapid repeat taps, so one press of retry starts a
            // single reload.
            @Override
            public void doClick(View view)
            {
                target.onClick(view);
            }
        });
    }

    /**
     * Clears the view references after the views are destroyed. The fragment's data, such as songs
     * and adapter, is kept.
     */
    @Override
    public void reset(T listsongfragment)
    {
        listsongfragment.listView = null;
        listsongfragment.viewBoxError = null;
        listsongfragment.swipeRefreshLayout = null;
        listsongfragment.rootLayout = null;
        listsongfragment.toolbar = null;
    }
}
