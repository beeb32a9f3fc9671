package com.obsalio.chineselisteningpodcast.activity.fragment.listsong;

import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.obsalio.chineselisteningpodcast.R;

/**
 * Binds PlaylistFragment's fields by id. Here box_error_load_data must be a TextView, while
 * ListSongFragment only needs a View under the same id.
 */
public class PlaylistFragment$$ViewInjector<T extends PlaylistFragment>
    implements ButterKnife.Injector<T>
{

    @Override
    public void inject(ButterKnife.Finder finder, T playlistfragment, Object obj)
    {
        playlistfragment.listView = (RecyclerView)finder.castView((View)finder.findRequiredView(obj, R.id.listView, "field 'listView'"), R.id.listView, "field 'listView'");
        playlistfragment.viewBoxEmpty = (TextView)finder.castView((View)finder.findRequiredView(obj, R.id.box_error_load_data, "field 'viewBoxEmpty'"), R.id.box_error_load_data, "field 'viewBoxEmpty'");
        playlistfragment.imgChecked = (ImageView)finder.castView((View)finder.findRequiredView(obj, R.id.img_read, "field 'imgChecked'"), R.id.img_read, "field 'imgChecked'");
        playlistfragment.layoutGuide = (View)finder.findRequiredView(obj, R.id.layout_guide, "field 'layoutGuide'");
        playlistfragment.toolbar = (Toolbar)finder.castView((View)finder.findRequiredView(obj, R.id.toolbar, "field 'toolbar'"), R.id.toolbar, "field 'toolbar'");
    }

    /**
     * Drops the view references after the views are destroyed. The songs, adapter and stores are
     * kept.
     */
    @Override
    public void reset(T playlistfragment)
    {
        playlistfragment.listView = null;
        playlistfragment.viewBoxEmpty = null;
        playlistfragment.imgChecked = null;
        playlistfragment.layoutGuide = null;
        playlistfragment.toolbar = null;
    }
}
