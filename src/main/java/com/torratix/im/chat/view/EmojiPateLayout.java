/*
 * LinearLayout that only adds a height value stored through setHeight. setVisibility passes
 * straight through to the parent.
 */
package com.torratix.im.chat.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

public class EmojiPateLayout extends LinearLayout {
    /**
     * Set only by setHeight; it is separate from the view's measured or laid-out height.
     */
    public int height;

    public EmojiPateLayout(Context context) {
        super(context);
    }

    public EmojiPateLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public EmojiPateLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setHeight(int height) {
        this.height = height;
    }

    @Override
    public void setVisibility(int visibility) {
        super.setVisibility(visibility);
    }
}
