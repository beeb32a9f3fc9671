/*
 * Receives list edits: a finished reorder, a removal by position, and a request to reload.
 */
package com.obsalio.chineselisteningpodcast.listener;

public interface SongListChangeListener {
    void onOrderChanged();

    void onItemRemoved(int position);

    void onReload();
}
