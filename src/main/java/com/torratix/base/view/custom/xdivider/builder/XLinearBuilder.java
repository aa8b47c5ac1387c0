/*
 * Collects colour, thickness in dp and the last-line flag through chained setters. build then
 * turns them into a solid GradientDrawable handed to RecycleViewDivider. The setters can be called
 * in any order before build, and each build makes a new drawable and decoration from the current
 * values.
 */
package com.torratix.base.view.custom.xdivider.builder;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;

import androidx.recyclerview.widget.RecyclerView;

import com.torratix.base.view.custom.RecycleViewDivider;

import me.jessyan.autosize.utils.AutoSizeUtils;

/** Builds a divider of one colour, spacing dp thick, for a linear list. */
public class XLinearBuilder {
    private final Context context;
    /**
     * Stays 0 if setSpacing is never called, which gives a zero-size drawable and so no visible
     * gap.
     */
    private float spacing;
    private boolean showLastLine;
    /**
     * Stays 0 if setColor is never called, and an ARGB value of 0 is fully transparent.
     */
    private int color;

    public XLinearBuilder(Context context) {
        this.context = context;
    }

    public XLinearBuilder setSpacing(float spacing) {
        this.spacing = spacing;
        return this;
    }

    public XLinearBuilder setShowLastLine(boolean showLastLine) {
        this.showLastLine = showLastLine;
        return this;
    }

    public XLinearBuilder setColor(int color) {
        this.color = color;
        return this;
    }

    public RecyclerView.ItemDecoration build() {
        GradientDrawable divider = new GradientDrawable();
        divider.setColor(color);
        // Converts the dp value to pixels for this context. Example: a spacing of 1 at a scale of
        // 3 gives 3 px.
        int size = AutoSizeUtils.dp2px(context, spacing);
        // Width and height are both set to the same size, so the divider has the right thickness
        // whichever axis the list scrolls on.
        divider.setSize(size, size);
        // VERTICAL is only a fallback. A LinearLayoutManager on the list overrides it with its own
        // orientation.
        return new RecycleViewDivider(RecyclerView.VERTICAL, divider, showLastLine);
    }
}
