/*
 * Text view that draws an outline around its text. It first draws the layout with the shared text
 * paint switched to a stroke, then restores the paint and lets TextView draw the normal fill on
 * top. Color and width come from XML in the constructor, and each setter redraws the view.
 */
package com.torratix.im.chat.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;

import androidx.annotation.ColorInt;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;

import com.torratix.im.chat.R;

public class StrokeTextView extends AppCompatTextView {

    /**
     * Index order matters: the constructor reads index 0 as the color and index 1 as the width.
     */
    public static final int[] strokeAttrs = new int[]{R.attr.strokeTextColor, R.attr.strokeTextWidth};

    @ColorInt
    public int strokeColor = 0;
    public int strokeWidth = 3;

    public StrokeTextView(Context context) {
        this(context, null);
    }

    public StrokeTextView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, android.R.attr.textViewStyle);
    }

    public StrokeTextView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        final TypedArray typedArray = context.obtainStyledAttributes(attrs, strokeAttrs, defStyleAttr, 0);
        strokeColor = typedArray.getColor(0, 0);
        // The width is read with getInt, not as a dimension, so no density conversion is applied;
        // the default is 3.
        strokeWidth = typedArray.getInt(1, 3);
        typedArray.recycle();
    }

    public void setStrokeColor(@ColorInt int color) {
        this.strokeColor = color;
        invalidate();
    }

    public void setStrokeWidth(int width) {
        this.strokeWidth = width;
        invalidate();
    }

    @Override
    public void onDraw(Canvas canvas) {
        //描边
        Paint paint = getLayout().getPaint();
        // The layout paint is the same one TextView uses for its own drawing, so its color and
        // style are saved here to restore before super.onDraw.
        int color = paint.getColor();
        Paint.Style style = paint.getStyle();

        paint.setColor(strokeColor);
        paint.setStrokeWidth(strokeWidth);
        paint.setStyle(Paint.Style.STROKE);
        // This pass draws only the outlines in the stroke color, underneath the text.
        getLayout().draw(canvas);

        paint.setColor(color);
        // The stroke width is reset to 0 rather than to the value it had before.
        paint.setStrokeWidth(0f);
        paint.setStyle(style);

        // The fill is drawn over the stroke, so only the outer half of the outline shows; with
        // width 3, about 1.5 px shows around each glyph.
        super.onDraw(canvas);
    }

}
