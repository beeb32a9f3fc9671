/*
 * Linear layout manager whose smooth scrolls move slowly and end with the target row's start at
 * the top edge. smoothScrollToPosition builds a scroller that takes its direction from this
 * manager, its speed from the screen density and its final offset from calculateDtToFit.
 */
package com.obsalio.chineselisteningpodcast.adapter;

import android.content.Context;
import android.graphics.PointF;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.LinearSmoothScroller;
import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;

public class MyCustomLayoutManager extends LinearLayoutManager {
	private Context context;
	private int scrollOffset = 0;

	public MyCustomLayoutManager(Context context) {
		super(context);
		this.context = context;
	}

	@Override
	public void smoothScrollToPosition(RecyclerView recyclerView,
			RecyclerView.State state, int position) {
		LinearSmoothScroller smoothScroller = new LinearSmoothScroller(context) {

			@Override
			public PointF computeScrollVectorForPosition(int targetPosition) {
				return MyCustomLayoutManager.this
						.computeScrollVectorForPosition(targetPosition);
			}

			@Override
			protected float calculateSpeedPerPixel(DisplayMetrics displayMetrics) {
				// This is milliseconds per pixel. At 480 dpi it gives 0.625 ms, so crossing 1000
				// pixels takes about 625 ms.
				return 300f / displayMetrics.densityDpi;
			}

			// Ignores boxEnd and snapPreference. scrollOffset is never changed from 0, so no extra
			// gap is added.
			@Override
			public int calculateDtToFit(int viewStart, int viewEnd,
					int boxStart, int boxEnd, int snapPreference) {
				// Align the view's start with the box start
				return boxStart - viewStart + scrollOffset;
			}
		};
		smoothScroller.setTargetPosition(position);
		startSmoothScroll(smoothScroller);
	}
}
