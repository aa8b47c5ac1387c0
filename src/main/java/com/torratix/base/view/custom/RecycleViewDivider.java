/*
 * Adds a one-drawable divider between RecyclerView items. getItemOffsets reserves space after each
 * qualifying item, the drawable's intrinsic height in a vertical list or its width in a horizontal
 * one. onDraw paints the drawable into that same space for each attached child. Both methods use
 * isVertical and hasDivider, so the reserved gap and the painted area always agree on which items
 * get a divider and on the axis.
 */
package com.torratix.base.view.custom;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.view.View;

import androidx.annotation.DrawableRes;
import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Draws the divider drawable after each item (below it in a vertical list, right of it in a horizontal
 * one; a LinearLayoutManager's own orientation wins), after the last item too when showLastLine.
 */
public class RecycleViewDivider extends RecyclerView.ItemDecoration {
    /**
     * Used only when the layout manager is not a LinearLayoutManager (GridLayoutManager counts as
     * one). Otherwise the manager's own orientation is used.
     */
    private final int orientation;
    private final Drawable divider;
    private final boolean showLastLine;

    public RecycleViewDivider(Context context, int orientation, @DrawableRes int drawableId, boolean showLastLine) {
        this(orientation, ContextCompat.getDrawable(context, drawableId), showLastLine);
    }

    public RecycleViewDivider(int orientation, Drawable divider, boolean showLastLine) {
        this.orientation = orientation;
        this.divider = divider;
        this.showLastLine = showLastLine;
    }

    private boolean isVertical(RecyclerView parent) {
        RecyclerView.LayoutManager manager = parent.getLayoutManager();
        // The orientation is checked again on every pass, so changing the manager's orientation at
        // run time is reflected without rebuilding the decoration.
        int current = manager instanceof LinearLayoutManager ? ((LinearLayoutManager) manager).getOrientation() : orientation;
        return current == RecyclerView.VERTICAL;
    }

    private boolean hasDivider(View child, RecyclerView parent) {
        int position = parent.getChildAdapterPosition(child);
        // Children with NO_POSITION, such as views being removed, get no divider. Example: with 5
        // items and showLastLine false, positions 0 to 3 get one and position 4 does not.
        return position != RecyclerView.NO_POSITION
                && (showLastLine || position < parent.getAdapter().getItemCount() - 1);
    }

    @Override
    public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
        if (!hasDivider(view, parent)) {
            // Clears any offset left in the reused Rect, so items without a divider take no extra
            // space.
            outRect.setEmpty();
        } else if (isVertical(parent)) {
            // Only the bottom edge grows. The drawable's intrinsic height sets the gap, so a
            // drawable with no intrinsic size (-1 or 0) reserves no usable gap.
            outRect.set(0, 0, 0, divider.getIntrinsicHeight());
        } else {
            outRect.set(0, 0, divider.getIntrinsicWidth(), 0);
        }
    }

    @Override
    public void onDraw(@NonNull Canvas canvas, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
        boolean vertical = isVertical(parent);
        // Loops over the attached children only, not all adapter items, because only those are on
        // screen.
        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            if (!hasDivider(child, parent)) {
                continue;
            }
            if (vertical) {
                // Starts at the child's bottom edge, which is exactly where getItemOffsets
                // reserved the gap, and spans the child's full width.
                int top = child.getBottom();
                divider.setBounds(child.getLeft(), top, child.getRight(), top + divider.getIntrinsicHeight());
            } else {
                // For a horizontal list the strip starts at the child's right edge and runs the
                // child's full height.
                int left = child.getRight();
                divider.setBounds(left, child.getTop(), left + divider.getIntrinsicWidth(), child.getBottom());
            }
            divider.draw(canvas);
        }
    }
}
