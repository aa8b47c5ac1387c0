/*
 * Stand-in for XPopup (com.lxj.xpopup), which is not served: a popup placed below PopupInfo.atView
 * (above it when there is no room below), moved by offsetX/offsetY and kept inside the activity.
 */
package com.lxj.xpopup.core;

import android.content.Context;
import android.view.Gravity;

public abstract class AttachPopupView extends BasePopupView {
    /** Vertical gap between the anchor and the content. */
    protected int gap;
    protected boolean isShowUp;
    /** Centre of the anchor, in this layer's x coordinates. */
    protected float anchorCenterX;

    public AttachPopupView(Context context) {
        super(context);
    }

    @Override
    protected int getContentGravity() {
        return Gravity.TOP | Gravity.START;
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        if (popupInfo.atView == null || contentView == null) {
            return;
        }
        int[] anchor = new int[2];
        popupInfo.atView.getLocationInWindow(anchor);
        int[] self = new int[2];
        getLocationInWindow(self);
        int anchorLeft = anchor[0] - self[0];
        int anchorTop = anchor[1] - self[1];
        anchorCenterX = anchorLeft + popupInfo.atView.getWidth() / 2f;
        float x = Math.max(0, Math.min(anchorLeft + popupInfo.offsetX, getWidth() - contentView.getWidth()));
        float y = anchorTop + popupInfo.atView.getHeight() + gap + popupInfo.offsetY;
        isShowUp = y + contentView.getHeight() > getHeight();
        if (isShowUp) {
            y = anchorTop - contentView.getHeight() - gap - popupInfo.offsetY;
        }
        contentView.setTranslationX(x);
        contentView.setTranslationY(Math.max(0, y));
    }
}
