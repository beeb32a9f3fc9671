/*
 * Connects ItemTouchHelper gestures to SongListAdapter. Each drag step swaps rows through
 * onItemMove and sets moved. clearView ends every drag or swipe, and it reports the new order
 * once, only when a move actually happened.
 */
package com.obsalio.chineselisteningpodcast.adapter;

import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;

/**
 * Drag up or down reorders the rows (the new order is reported when the drag ends); a sideways
 * swipe removes a row.
 */
public class SongTouchCallback extends ItemTouchHelper.Callback {
    private final SongListAdapter adapter;
    private boolean moved = false;

    public SongTouchCallback(SongListAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public int getMovementFlags(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
        return makeMovementFlags(ItemTouchHelper.UP | ItemTouchHelper.DOWN,
                ItemTouchHelper.START | ItemTouchHelper.END);
    }

    @Override
    public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, RecyclerView.ViewHolder target) {
        adapter.onItemMove(viewHolder.getAdapterPosition(), target.getAdapterPosition());
        moved = true;
        return true;
    }

    @Override
    public void clearView(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
        super.clearView(recyclerView, viewHolder);
        // A drag released in place or a swipe also ends in clearView, and the flag keeps those
        // from reporting an order change. The flag is cleared before the call so the next gesture
        // starts fresh.
        if (moved) {
            moved = false;
            adapter.onDragFinished();
        }
    }

    @Override
    public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {
        adapter.onItemSwiped(viewHolder.getAdapterPosition());
    }
}
