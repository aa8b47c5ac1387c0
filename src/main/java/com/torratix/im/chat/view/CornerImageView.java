/*
 * Image view that shows rounded corners or a circle by painting a solid mask color over the area
 * outside the shape, instead of clipping the canvas. Radii and border come from XML attributes in
 * the constructor, and onSizeChanged rebuilds the border rect and mask path once the size is
 * known. onDraw draws the image, then the optional border stroke, then the mask. The corner
 * setters rebuild the path from the current size and invalidate.
 */
package com.torratix.im.chat.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatImageView;

import com.torratix.im.chat.R;

public class CornerImageView extends AppCompatImageView {

    /**
     * Mask shape; its inverse fill type makes drawPath paint everything outside the rounded rect
     * or circle.
     */
    public Path clipPath;
    public Paint maskPaint;
    /**
     * Eight values, an x and y radius per corner, in the order Path.addRoundRect reads them:
     * top-left, top-right, bottom-right, bottom-left.
     */
    public float[] cornerRadii;
    public int cornerSize;
    public int leftTopCorner;
    public int leftBottomCorner;
    public int rightTopCorner;
    public int rightBottomCorner;

    public int borderColor;
    public int borderWidth;
    public Paint borderPaint;
    /**
     * Color painted outside the shape; it must match whatever is behind the view, since the
     * corners are covered, not transparent.
     */
    public int maskColor = 0;
    public final RectF borderRect = new RectF();
    public boolean round;

    public int getRightTopCorner() {
        return rightTopCorner;
    }

    public CornerImageView(@NonNull Context context) {
        this(context, null);
    }

    public CornerImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CornerImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        borderWidth = 0;
        borderColor = 0xFF000000;
        // The inverse fill paints the mask everywhere outside the rounded shape
        clipPath = new Path();
        clipPath.setFillType(Path.FillType.INVERSE_EVEN_ODD);
        maskPaint = new Paint();
        maskPaint.setAntiAlias(true);

        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.CornerImageView);
        // A nonzero allCornerSize replaces all four per-corner values when cornerRadii is built
        // below.
        cornerSize = (int) typedArray.getDimension(R.styleable.CornerImageView_allCornerSize, 0);
        leftBottomCorner = (int) typedArray.getDimension(R.styleable.CornerImageView_leftBottomCorner, 0);
        leftTopCorner = (int) typedArray.getDimension(R.styleable.CornerImageView_leftTopCorner, 0);
        rightBottomCorner = (int) typedArray.getDimension(R.styleable.CornerImageView_rightBottomCorner, 0);
        rightTopCorner = (int) typedArray.getDimension(R.styleable.CornerImageView_rightTopCorner, 0);
        borderColor = typedArray.getColor(R.styleable.CornerImageView_isBorderColor, borderColor);
        borderWidth = typedArray.getDimensionPixelSize(R.styleable.CornerImageView_isBorderWidth, borderWidth);
        round = typedArray.getBoolean(R.styleable.CornerImageView_isRound, false);
        maskColor = typedArray.getColor(R.styleable.CornerImageView_maskColor, Color.WHITE);
        typedArray.recycle();

        // borderPaint exists only when borderWidth is nonzero, and onDraw checks the same
        // condition before using it.
        if (borderWidth != 0) {
            borderPaint = new Paint();
            borderPaint.setStyle(Paint.Style.STROKE);
            borderPaint.setAntiAlias(true);
            borderPaint.setColor(borderColor);
            borderPaint.setStrokeWidth(borderWidth);
        }

        if (cornerSize == 0) {
            cornerRadii = new float[]{
                    leftTopCorner, leftTopCorner,
                    rightTopCorner, rightTopCorner,
                    rightBottomCorner, rightBottomCorner,
                    leftBottomCorner, leftBottomCorner
            };
        } else {
            cornerRadii = new float[]{
                    cornerSize, cornerSize,
                    cornerSize, cornerSize,
                    cornerSize, cornerSize,
                    cornerSize, cornerSize
            };
        }
    }

    @Override
    public void onDraw(Canvas canvas) {
        // The image is drawn first so the border and mask land on top of it.
        super.onDraw(canvas);
        if (borderWidth != 0) {
            if (round) {
                // Center and radius both come from borderRect.right / 2; on a 100-wide view with
                // borderWidth 8, right is 98, so the circle sits at 49 with radius 49.
                canvas.drawCircle(borderRect.right / 2, borderRect.bottom / 2, borderRect.right / 2, borderPaint);
            } else {
                // The border uses the uniform cornerSize for both radii, so per-corner values set
                // without allCornerSize do not shape the stroke.
                canvas.drawRoundRect(borderRect, cornerSize, cornerSize, borderPaint);
            }
        }
        canvas.save();
        canvas.drawPath(clipPath, maskPaint);
        canvas.restore();
    }

    @Override
    public void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Inset is borderWidth / 4 in integer math: borderWidth 8 on a 100x100 view gives (2, 2,
        // 98, 98), and borderWidth 3 gives no inset.
        borderRect.set(borderWidth / 4, borderWidth / 4, w - borderWidth / 4, h - borderWidth / 4);
        resetMaskPaint();
        // The mask path depends on the view size, so it can only be built here, after layout.
        updateClipPath(w, h);
    }

    public final void resetMaskPaint() {
        maskPaint.setAlpha(255);
        maskPaint.setColor(maskColor);
    }

    public final void updateClipPath(int width, int height) {
        clipPath.reset();
        if (round) {
            // The radius is half the width, and the height is ignored, so on a non-square view the
            // circle fits the width.
            clipPath.addCircle(width / 2f, height / 2f, width / 2f, Path.Direction.CCW);
        } else {
            // The rect is inset by borderWidth / 2, for example 4 px on each side for borderWidth
            // 8.
            clipPath.addRoundRect(new RectF(borderWidth / 2, borderWidth / 2, width - borderWidth / 2, height - borderWidth / 2), cornerRadii, Path.Direction.CCW);
        }
    }

    /**
     * The parameter order (top-left, bottom-left, top-right, bottom-right) differs from the radii
     * array order, so the values are placed by index. Before layout, getWidth and getHeight are 0
     * and the path is empty until onSizeChanged rebuilds it.
     */
    public final void updateCorners(int topLeft, int bottomLeft, int topRight, int bottomRight) {
        float[] radii = new float[8];
        radii[0] = radii[1] = topLeft;
        radii[2] = radii[3] = topRight;
        radii[4] = radii[5] = bottomRight;
        radii[6] = radii[7] = bottomLeft;
        cornerRadii = radii;
        updateClipPath(getWidth(), getHeight());
        invalidate();
    }

    /**
     * Sets all four radii but leaves the per-corner fields unchanged, so a later per-corner setter
     * rebuilds from those fields and drops this uniform size.
     */
    public void setCornerSize(int cornerSize) {
        this.cornerSize = cornerSize;
        updateCorners(cornerSize, cornerSize, cornerSize, cornerSize);
    }

    public void setLeftTopCorner(int leftTopCorner) {
        this.leftTopCorner = leftTopCorner;
        updateCorners(leftTopCorner, leftBottomCorner, rightTopCorner, rightBottomCorner);
    }

    public void setLeftBottomCorner(int leftBottomCorner) {
        this.leftBottomCorner = leftBottomCorner;
        updateCorners(leftTopCorner, leftBottomCorner, rightTopCorner, rightBottomCorner);
    }

    public void setRightTopCorner(int rightTopCorner) {
        this.rightTopCorner = rightTopCorner;
        updateCorners(leftTopCorner, leftBottomCorner, rightTopCorner, rightBottomCorner);
    }

    public void setRightBottomCorner(int rightBottomCorner) {
        this.rightBottomCorner = rightBottomCorner;
        updateCorners(leftTopCorner, leftBottomCorner, rightTopCorner, rightBottomCorner);
    }

    public int getLeftTopCorner() {
        return leftTopCorner;
    }

    public int getLeftBottomCorner() {
        return leftBottomCorner;
    }

    public int getRightBottomCorner() {
        return rightBottomCorner;
    }

    public int getCornerSize() {
        return cornerSize;
    }
}
