/*
 * Linear layout manager for the chat list that replaces the default smooth scroll with one whose
 * speed comes from a static setting. It also keeps layout going when RecyclerView throws an index
 * error during layout. The static fields apply to every instance at once.
 */
package com.torratix.im.chat.view;

import android.content.Context;
import android.graphics.PointF;
import android.util.DisplayMetrics;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.LinearSmoothScroller;
import androidx.recyclerview.widget.RecyclerView;

import com.blankj.utilcode.util.LogUtils;

public class CustomLinearLayoutManager extends LinearLayoutManager {
    /**
     * When true, smooth scrolling is handed to LinearLayoutManager's own implementation, and
     * scrollSpeed is not used.
     */
    public static boolean useSystemSmooth = false;
    /**
     * Milliseconds per pixel before density scaling. With a value of 1 at density 2, each pixel
     * takes 0.5 ms, so 1000 px scrolls in 500 ms.
     */
    public static float scrollSpeed = 1;

    public CustomLinearLayoutManager(Context context) {
        super(context);
    }

    @Override
    public void smoothScrollToPosition(RecyclerView recyclerView, RecyclerView.State state, int position) {
        // Negative or past-the-end positions are ignored. With no adapter, any non-negative
        // position is accepted.
        if (position >= 0 && (recyclerView.getAdapter() == null || position < recyclerView.getAdapter().getItemCount())) {
            if (useSystemSmooth) {
                super.smoothScrollToPosition(recyclerView, state, position);
            } else {
                RecyclerView.SmoothScroller smoothScroller = new LinearSmoothScroller(recyclerView.getContext()) {
                    @Override
                    public PointF computeScrollVectorForPosition(int targetPosition) {
                        // The scroll direction comes from the layout manager, so orientation and
                        // reverse layout are respected.
                        return CustomLinearLayoutManager.this.computeScrollVectorForPosition(targetPosition);
                    }

                    @Override
                    public float calculateSpeedPerPixel(DisplayMetrics displayMetrics) {
                        return getScrollSpeed() / displayMetrics.density;
                    }
                };
                smoothScroller.setTargetPosition(position);
                startSmoothScroll(smoothScroller);
            }
        }
    }

    public static float getScrollSpeed() {
        return scrollSpeed;
    }

    @Override
    public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
        try {
            // An IndexOutOfBoundsException here is logged and swallowed; that layout pass is left
            // incomplete rather than crashing the app.
            super.onLayoutChildren(recycler, state);
        } catch (IndexOutOfBoundsException e) {
            LogUtils.d("ChatListAdapter：" + e.getMessage());
        }
    }
}
