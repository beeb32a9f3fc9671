/*
 * Backs a list of song titles in which one row, the selected position, shows a playing label.
 * getView reuses recycled rows through a holder stored in the view's tag, and sets a click
 * listener that reports taps on other rows to the listener. setSelectedPosition moves the label
 * and redraws the list.
 */
package com.obsalio.chineselisteningpodcast.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.obsalio.chineselisteningpodcast.R;
import com.obsalio.chineselisteningpodcast.model.Song;

public class SongInfoListAdapter extends BaseAdapter {

	private final Context context;
	private Song[] songs;
	private int selectedPosition;
	private OnSongSelectedListener listener;
	
	public SongInfoListAdapter(Context context, Song[] songs,
			int position) {
		this.songs = songs;
		this.selectedPosition = position;
		this.context = context;
		// No-op default, so taps do nothing until setListener is called.
		listener = new OnSongSelectedListener() {
			
			@Override
			public void onSongSelected(Song[] songs, int position) {
				
			}
		};
	}
	@Override
	public int getCount() {
		return songs.length;
	}

	public Song getSong(int i) {
		return songs[i];
	}
	
	public Object getItem(int i) {
		return getSong(i);
	}

	@Override
	public long getItemId(int i) {
		// The row position doubles as the item id.
		return i;
	}

	@Override
	public android.view.View getView(final int position, View convertView, ViewGroup parent) {
		SongInfoViewHolder holder;
		// A new row is inflated only when none is recycled. Its two text views are found once and
		// kept in the holder on the tag.
		if (convertView == null) {
			LayoutInflater inflater = LayoutInflater.from(context);
			// Because the parent is null, the root layout parameters from the row's XML are not
			// applied.
			convertView = inflater.inflate(R.layout.list_songinfo_item, null);
			holder = new SongInfoViewHolder();
			holder.titleView = (TextView) convertView.findViewById(R.id.label);
			holder.playingView = (TextView) convertView
					.findViewById(R.id.txtPlaying);
			convertView.setTag(holder);
		} else {
			holder = (SongInfoViewHolder) convertView.getTag();
		}
		Song song = songs[position];
		holder.titleView.setText(getSong(position).getTitle());
		// Visibility is set on every bind, because a recycled row may have been the selected one.
		holder.playingView.setVisibility(selectedPosition == position ? View.VISIBLE: View.GONE);
		
		convertView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Taps on the already selected row are ignored. A new selection is only reported,
				// and the label moves only when setSelectedPosition is called.
				if(listener != null &&  selectedPosition != position) {
					listener.onSongSelected(songs, position);
				}
			}
		});
		return convertView;
	}
	
	public void setSelectedPosition(int position) {
		this.selectedPosition = position;
		notifyDataSetChanged();
	}

	/**
	 * Caches a row's two text views so recycled rows skip findViewById.
	 */
	static class SongInfoViewHolder {
		public TextView titleView;
		public TextView playingView;

	}
	
	public void setListener(OnSongSelectedListener listener) {
		this.listener = listener;
	}
	
	public interface OnSongSelectedListener {
		public void onSongSelected(Song[] songs, int position);
	}
}
