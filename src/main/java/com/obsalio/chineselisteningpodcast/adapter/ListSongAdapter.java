/*
 * Lists songs in a RecyclerView and, once a native ads manager is set, mixes ad rows in at fixed
 * positions. getItemViewType marks ad positions as type 2, and onCreateViewHolder inflates the
 * matching layout. onBindViewHolder either maps a row position back to a song index or fills an ad
 * row from a per-position cache. getItemCount, getItemViewType and that mapping all derive
 * positions from adOffset and adInterval, so the three must agree. Song rows read and write
 * download and bookmark state in the two stores, and keep the current state on each icon's tag,
 * which the click handlers read back.
 */
package com.obsalio.chineselisteningpodcast.adapter;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.android.volley.toolbox.NetworkImageView;
import com.facebook.ads.AdChoicesView;
import com.facebook.ads.MediaView;
import com.facebook.ads.NativeAd;
import com.facebook.ads.NativeAdsManager;
import com.obsalio.chineselisteningpodcast.R;
import com.obsalio.chineselisteningpodcast.manager.DownloadManager;
import com.obsalio.chineselisteningpodcast.manager.PlaylistManager;
import com.obsalio.chineselisteningpodcast.manager.SongFileManager;
import com.obsalio.chineselisteningpodcast.model.Song;
import com.obsalio.chineselisteningpodcast.services.DownloadService;
import com.obsalio.chineselisteningpodcast.utils.ImageLoaderHolder;
import com.obsalio.chineselisteningpodcast.utils.PermissionUtils;
import com.obsalio.chineselisteningpodcast.utils.ToastUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ListSongAdapter extends
		RecyclerView.Adapter<RecyclerView.ViewHolder> {

	/**
	 * These are plain objects used only as identity tokens. Tags are compared with == and !=, so
	 * these exact instances, not equal values, mark an icon's state.
	 */
	private static final Object DELETE_TAG = new Object();
	private static final Object DOWNLOAD_TAG = new Object();
	public static final Object BOOKMARKED_TAG = new Object();
	public static final Object UNBOOKMARKED_TAG = new Object();
	private SongFileManager downloadStore;
	private PlaylistManager statusStore;
	private Song[] songs = new Song[] {};
	private OnSongClickListener songClickListener;
	/**
	 * Holds the ad chosen for each adapter position, so rebinding a row shows the same ad instead
	 * of fetching another.
	 */
	private Map<Integer,NativeAd> adCache;
	
	/**
	 * Native ads manager
	 */
	private NativeAdsManager adManager;
	/**
	 * Both constructors overwrite these defaults. The one-argument form passes 0 and 0, which
	 * keeps ad rows off even after an ad manager is set.
	 */
	private int adInterval = 10;
	private int adOffset = 2;

	public void setAdInterval(int adInterval) {
		this.adInterval = adInterval;
	}

	public void setAdOffset(int adOffset) {
		this.adOffset = adOffset;
	}

	private final Activity activity;

	public ListSongAdapter(Activity activity) {
		this(activity, 0, 0);
	}

	public ListSongAdapter(Activity activity, int adInterval, int adOffset) {
		this.downloadStore = SongFileManager.create(activity);
		this.songs = new Song[] {};
		this.adInterval = adInterval;
		this.adOffset = adOffset;
		this.activity = activity;
		this.statusStore = PlaylistManager.getInstance(this.activity);
		// No-op default, so row clicks still record the song as watched before a real listener is
		// set.
		this.songClickListener = new OnSongClickListener() {

			@Override
			public void onSongClick(Song[] songs, int position) {

			}
		};
		this.adCache = new HashMap<Integer, NativeAd>();
	}

	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup,
			int pos) {
		// The second parameter is the view type from getItemViewType, not a position; 2 selects
		// the ad layout.
		if (pos == 2) {
			View v = LayoutInflater.from(activity).inflate(
					R.layout.ads_native_v2, viewGroup, false);
			return new AdsNativeItemViewHolder(v);
		} else {
			View v = LayoutInflater.from(activity).inflate(
					R.layout.list_song_item, viewGroup, false);
			RecyclerItemViewHolder tvh = new RecyclerItemViewHolder(v);
			return tvh;
		}
	}

	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder holder, int pos) {
		if (holder instanceof RecyclerItemViewHolder) {
			// Item: skip the ad slots before this position
			if (!isAdManagerMissing()) {
				if (adInterval == 0) {
					pos -= 0;
				} else if (pos < adOffset) {
					pos -= 0;
				} else {
					// With offset 2 and interval 10, ads sit at rows 2, 12 and 22. Row 5 becomes 5
					// - (3 / 10 + 1) = song 4, and row 13 becomes 13 - (11 / 10 + 1) = song 11.
					pos -= (pos - adOffset) / adInterval + 1;
				}
			}
			// Rows whose mapped index falls past the end of the array are left unbound.
			if (pos < songs.length) {
				final Song song =  songs[pos];
				final RecyclerItemViewHolder itemHolder = (RecyclerItemViewHolder) holder;
				itemHolder.text.setText(song.getTitle());
				itemHolder.imgTitle.setImageUrl(song.getImageUrl(),
						ImageLoaderHolder.getImageLoader(activity));
				itemHolder.description.setText(song.getDesc());

				// Both branches set the label and the alpha, because holders are recycled across
				// watched and unwatched songs.
				if (statusStore.containsWatchedSong(song)) {
					itemHolder.txtWatched.setVisibility(View.VISIBLE);
					itemHolder.imgTitle.setAlpha(0.8f);
				} else {
					itemHolder.txtWatched.setVisibility(View.GONE);
					itemHolder.imgTitle.setAlpha(1f);
				}
				// The icon and its tag are set together, so the click handler can tell from the
				// tag alone whether a tap means download or delete.
				if (!downloadStore.isDownloaded(song)) {
					itemHolder.imgDownload
							.setImageResource(R.drawable.ic_action_download);
					itemHolder.imgDownload.setTag(DOWNLOAD_TAG);
				} else {
					itemHolder.imgDownload
							.setImageResource(R.drawable.ic_action_delete);
					itemHolder.imgDownload.setTag(DELETE_TAG);
				}
				itemHolder.imgDownload.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {

						// Reads the tag at click time rather than the bound state, so icon changes
						// made by downloadSong or deleteDownloadedSong apply without a rebind. Any
						// tag other than DELETE_TAG starts a download.
						if (itemHolder.imgDownload.getTag() != DELETE_TAG) {
							downloadSong(song, (ImageView) v);
						} else {
							deleteDownloadedSong(song, (ImageView) v);
						}
					}
				});

				if (statusStore.containsSong(song)) {
					itemHolder.imgPlaylist
							.setImageResource(R.drawable.ic_action_bookmark);
					itemHolder.imgPlaylist.setTag(BOOKMARKED_TAG);
				} else {
					itemHolder.imgPlaylist
							.setImageResource(R.drawable.ic_action_not_bookmark);
					itemHolder.imgPlaylist.setTag(UNBOOKMARKED_TAG);
				}
				itemHolder.imgPlaylist.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						toggleBookmark(song, (ImageView) v);
					}
				});
				// The listener receives the mapped song index, not the row position, together with
				// the whole array.
				final int songPositionFinal = pos;
				itemHolder.rootView.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						// Marks the song watched only after the listener has run, and only while a
						// listener is set. The thumbnail dims at once, but the watched label
						// appears only on the next bind.
						if (songClickListener != null) {
							songClickListener.onSongClick(songs, songPositionFinal);
							
							statusStore.addWatchedSong(song);
							itemHolder.imgTitle.setAlpha(0.8f);
						}
					}
				});
			}
		} else if (holder instanceof AdsNativeItemViewHolder) {
			// Ad rows are left unbound while no manager is set.
			if (adManager == null) {
				return;
			}
			AdsNativeItemViewHolder adHolder = (AdsNativeItemViewHolder) holder;
			NativeAd nativeAd;

			// Each position takes adManager.b() once and keeps the result. Entries are only ever
			// added, so they stay keyed by row position across updateSongs calls.
			if (adCache.containsKey(pos)) {
				nativeAd = adCache.get(pos);
			} else {
				nativeAd = adManager.b();
				adCache.put(pos, nativeAd);
			}

			// Setting the Text
			adHolder.nativeAdTitle.setText(nativeAd.e());
			adHolder.nativeAdSocialContext.setText(nativeAd.h());
			adHolder.nativeAdBody.setText(nativeAd.f());
			adHolder.nativeAdCallToAction.setText(nativeAd.g());
			// Downloading and setting the ad icon.
			NativeAd.downloadAndDisplayImage(nativeAd.c(), adHolder.nativeAdIcon);
			adHolder.nativeAdMedia.setNativeAd(nativeAd);
			// Add adChoices icon, replacing the one of the ad this recycled row showed before
			adHolder.adChoicesContainer.removeAllViews();
			AdChoicesView adChoicesView = new AdChoicesView(
					activity, nativeAd, true);
			adHolder.adChoicesContainer.addView(adChoicesView);

			// Register the clickable views
			List<View> clickableViews = new ArrayList<View>();
			// The whole row is registered with the ad, with only the title and the button listed
			// as its clickable views.
			clickableViews.add(adHolder.nativeAdTitle);
			clickableViews.add(adHolder.nativeAdCallToAction);
			nativeAd.registerViewForInteraction(adHolder.rootView, clickableViews);
		}
	}

	@Override
	public int getItemCount() {
		int itemCount = songs.length;

		// No ads means one row per song. Otherwise an ad row leads each run of adInterval - 1
		// songs after the first adOffset: rows = songs + (songs - adOffset) / (adInterval - 1) + 1.
		// With 21 songs, offset 2 and interval 10, that is 21 + 2 + 1 = 24 rows.
		if (isAdManagerMissing() || adInterval == 0 || itemCount < adOffset) {
			return itemCount;
		}

		return itemCount + (itemCount - adOffset) / (adInterval - 1) + 1;
	}

	/**
	 * Replaces the array without notifying the RecyclerView; updateSongs does the same and then
	 * refreshes.
	 */
	public void setSongs(Song[] songs) {
		this.songs = songs;
	}

	@Override
	public int getItemViewType(int position) {

		// Type 2 marks an ad row at adOffset and at every adInterval rows after it. With no
		// manager, or with a non-positive interval, every row is type 1.
		return (isAdManagerMissing() == false && adInterval > 0
				&& position >= adOffset
				&& (position - adOffset) % adInterval == 0) ? 2 : 1;
	}

	private boolean isAdManagerMissing() {
		return adManager == null;
	}

	// Handle button
	private void downloadSong(final Song song, ImageView imgDownload) {
		// Without storage permission this only requests it, with request code 100, and nothing is
		// downloaded on this tap.
		if (!PermissionUtils.hasStoragePermission(activity)) {
			PermissionUtils.requestStoragePermission(activity, 100);
		} else {
			// A file that already exists means the icon was out of date, so the icon switches to
			// delete and the song is recorded with DownloadManager.
			if (downloadStore.isDownloaded(song)) {
				ToastUtils.showToast(activity, "This episode has been downloaded!");
				imgDownload.setTag(DELETE_TAG);
				DownloadManager.create(activity).addSong(song);
				imgDownload.setImageResource(R.drawable.ic_action_delete);
			} else if (!DownloadService.isExternalStorageMounted()) {
				ToastUtils.showToast(activity, "External storage is not available");
			} else {
				// Use download service
				Intent downloadIntent = new Intent(activity,
						DownloadService.class);
				// The song reaches DownloadService serialized under the key SONG_DOWNLOAD. The
				// icon stays on download here and changes only on a later bind.
				Bundle bundle = new Bundle();
				bundle.putSerializable("SONG_DOWNLOAD", song);
				downloadIntent.putExtras(bundle);
				activity.startService(downloadIntent);
				ToastUtils.showToast(activity, "Downloading");
			}
		}
	}

	private void deleteDownloadedSong(final Song song,
			final ImageView imgDownload) {
		if (!PermissionUtils.hasStoragePermission(activity)) {
			PermissionUtils.requestStoragePermission(activity, 100);
		} else {
			// Mirrors downloadSong: if the file is already gone, this only resets the icon and
			// removes the song from DownloadManager, with no dialog.
			if (!downloadStore.isDownloaded(song)) {
				ToastUtils.showToast(activity, "This episode hasn't been downloaded!");
				imgDownload.setImageResource(R.drawable.ic_action_download);
				imgDownload.setTag(DOWNLOAD_TAG);
				DownloadManager.create(activity).removeSong(song);
			} else {
				new AlertDialog.Builder(activity)
						.setTitle("Delete file")
						.setMessage("Are you sure you want to delete this lesson?")
						.setPositiveButton(android.R.string.yes,
								new DialogInterface.OnClickListener() {
									public void onClick(
											DialogInterface dialog, int which) {
										// Runs only on the positive button. The icon and the
										// DownloadManager entry change only when deleteSong
										// reports success, so a failed delete leaves the row
										// showing delete.
										if (downloadStore.deleteSong(song)) {
											ToastUtils.showToast(activity, "Deleted");
											imgDownload
													.setImageResource(R.drawable.ic_action_download);
											imgDownload.setTag(DOWNLOAD_TAG);
											DownloadManager.create(activity).removeSong(song);
										} else {
											ToastUtils.showToast(activity,
													"Can not delete episode!");
										}

									}
								})
						.setNegativeButton(android.R.string.no,
								new DialogInterface.OnClickListener() {
									public void onClick(
											DialogInterface dialog, int which) {

									}
								}).setIcon(android.R.drawable.ic_dialog_alert)
						.show();
			}
		}
	}

	private void toggleBookmark(Song song, ImageView imgBookmark) {
		// Takes the icon's tag, as set in onBindViewHolder, as the current bookmark state, and
		// flips the store, the icon and the tag together.
		if (imgBookmark.getTag() == BOOKMARKED_TAG) {
			statusStore.removeSong(song);
			imgBookmark.setImageResource(R.drawable.ic_action_not_bookmark);
			imgBookmark.setTag(UNBOOKMARKED_TAG);
		} else {
			statusStore.addSong(song);
			imgBookmark.setImageResource(R.drawable.ic_action_bookmark);
			imgBookmark.setTag(BOOKMARKED_TAG);
		}
	}

	/**
	 * Unlike setSongs, this redraws every row, so it suits a list already on screen.
	 */
	public void updateSongs(Song[] songs) {
		this.songs = songs;
		notifyDataSetChanged();
	}

	/**
	 * rootView is the inflated row, kept for the whole-row click listener. The generated injector
	 * fills the other fields in the constructor.
	 */
	class RecyclerItemViewHolder extends RecyclerView.ViewHolder {
		public View rootView;

		@InjectView(R.id.label)
		TextView text;
		@InjectView(R.id.desc)
		TextView description;
		@InjectView(R.id.img_title)
		NetworkImageView imgTitle;
		@InjectView(R.id.imgDownload)
		ImageView imgDownload;
		@InjectView(R.id.imgPlayList)
		ImageView imgPlaylist;
		@InjectView(R.id.txt_watched)
		TextView txtWatched;

		public RecyclerItemViewHolder(View v) {
			super(v);
			rootView = v;
			ButterKnife.inject(this, v);
		}
	}

	/**
	 * Our ad native item holder
	 */
	class AdsNativeItemViewHolder extends RecyclerView.ViewHolder {
		@InjectView(R.id.native_ad_icon)
		ImageView nativeAdIcon;
		@InjectView(R.id.native_ad_title)
		TextView nativeAdTitle;
		@InjectView(R.id.native_ad_body)
		TextView nativeAdBody;
		@InjectView(R.id.native_ad_media)
		MediaView nativeAdMedia;
		@InjectView(R.id.native_ad_call_to_action)
		Button nativeAdCallToAction;
		@InjectView(R.id.native_ad_social_context)
		TextView nativeAdSocialContext;
		@InjectView(R.id.ad_choices_container)
		LinearLayout adChoicesContainer;

		/**
		 * The whole ad row, registered with the ad in onBindViewHolder.
		 */
		View rootView;

		public AdsNativeItemViewHolder(View v) {
			super(v);
			rootView = v;
			ButterKnife.inject(this, v);
		}
	}

	/**
	 * A non-null manager turns ad rows on and null turns them off. No refresh is triggered, so
	 * counts and types change only once the adapter is notified.
	 */
	public void setAdManager(NativeAdsManager adManager) {
		this.adManager = adManager;
	}

	public void setSongClickListener(OnSongClickListener songClickListener) {
		this.songClickListener = songClickListener;
	}

	/**
	 * position indexes songs directly, with ad rows already removed.
	 */
	public interface OnSongClickListener {
		public void onSongClick(final Song[] songs, final int position);
	}
}
