/*
 * Supplies the two pages of a song detail pager: page 0 shows the selected song, and page 1 shows
 * the whole list with that song marked. The song array, the index and both listeners are fixed at
 * construction. getItem builds each fragment, hands it its listener and keeps a reference so the
 * getters can return it. FragmentPagerAdapter calls getItem only when no fragment for that page is
 * attached yet, so a getter returns null until its page is first created, and it never sees a
 * fragment that the FragmentManager restored.
 */
package com.obsalio.chineselisteningpodcast.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.obsalio.chineselisteningpodcast.activity.fragment.playsong.PlaylistInfoFragment;
import com.obsalio.chineselisteningpodcast.activity.fragment.playsong.SongInfoFragment;
import com.obsalio.chineselisteningpodcast.model.Song;

public class SongDetailPagerAdapter extends FragmentPagerAdapter {

	private Song[] songs;
	private int selectedIndex;
	private com.obsalio.chineselisteningpodcast.adapter.SongInfoListAdapter.OnSongSelectedListener playlistListener;
	private com.obsalio.chineselisteningpodcast.activity.fragment.playsong.SongInfoFragment.SongInfoListener songInfoListener;
	private SongInfoFragment songInfoFragment;
	private PlaylistInfoFragment playlistInfoFragment;
	
	public SongDetailPagerAdapter(FragmentManager fm, Song [] songs, int selectedIndex,
			com.obsalio.chineselisteningpodcast.adapter.SongInfoListAdapter.OnSongSelectedListener playlistListener,
			com.obsalio.chineselisteningpodcast.activity.fragment.playsong.SongInfoFragment.SongInfoListener songInfoListener
			) {
		super(fm);
		this.songs = songs;
		this.selectedIndex = selectedIndex;
		this.playlistListener = playlistListener;
		this.songInfoListener = songInfoListener;
	}

	@Override
	public Fragment getItem(int i) {
		Fragment fragment = null;
		switch (i) {
		case 0:
			// The song is passed as its JSON string, and selectedIndex must be a valid index into
			// songs.
			songInfoFragment = SongInfoFragment.newInstance(songs[selectedIndex].toJsonString());
			songInfoFragment.setListener(songInfoListener);
			fragment = songInfoFragment;
			break;
		case 1:
			playlistInfoFragment = PlaylistInfoFragment.newInstance(songs,
					selectedIndex);
			playlistInfoFragment.setListener(playlistListener);
			fragment = playlistInfoFragment;
			break;

		default:
			// Never reached while getCount returns 2; if it were, it would return null.
			break;
		}
		return fragment;
	}

	@Override
	public int getCount() {
		return 2;
	}

	@Override
	public CharSequence getPageTitle(int position) {
		// Both pages get an empty title.
		return "";
	}

	public SongInfoFragment getSongInfoFragment() {
		return songInfoFragment;
	}
	
	public PlaylistInfoFragment getPlaylistInfoFragment() {
		return playlistInfoFragment;
	}
	
}
