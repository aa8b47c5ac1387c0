/*
 * Stand-in for XPopup (com.lxj.xpopup), which is not served: an attached popup drawn on a rounded
 * bubble of one colour with an arrow pointing at the anchor.
 */
package com.lxj.xpopup.core;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;

public abstract class BubbleAttachPopupView extends AttachPopupView {
    private final Paint bubblePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int arrowWidth;

    public BubbleAttachPopupView(Context context) {
        super(context);
        bubblePaint.setColor(0xFFFFFFFF);
    }

    public BubbleAttachPopupView setBubbleBgColor(int color) {
        bubblePaint.setColor(color);
        return this;
    }

    public BubbleAttachPopupView setArrowHeight(int height) {
        gap = height;
        return this;
    }

    public BubbleAttachPopupView setArrowWidth(int width) {
        arrowWidth = width;
        return this;
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        if (contentView != null) {
            float left = contentView.getLeft() + contentView.getTranslationX();
            float top = contentView.getTop() + contentView.getTranslationY();
            // The corner radius is fixed at 8dp here, whereas XPopup's BubbleAttachPopupView lets
            // it be set with setBubbleRadius.
            float radius = 8 * getResources().getDisplayMetrics().density;
            canvas.drawRoundRect(left, top, left + contentView.getWidth(), top + contentView.getHeight(), radius, radius, bubblePaint);
            if (popupInfo.atView != null && arrowWidth > 0) {
                float edge = isShowUp ? top + contentView.getHeight() : top;
                Path arrow = new Path();
                arrow.moveTo(anchorCenterX - arrowWidth / 2f, edge);
                arrow.lineTo(anchorCenterX + arrowWidth / 2f, edge);
                arrow.lineTo(anchorCenterX, isShowUp ? edge + gap : edge - gap);
                arrow.close();
                canvas.drawPath(arrow, bubblePaint);
            }
        }
        super.dispatchDraw(canvas);
    }
}
