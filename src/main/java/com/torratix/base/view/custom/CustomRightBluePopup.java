/*
 * Reuses the shared dialog but relabels its confirm button and colours it blue once super.onCreate
 * has built and wired the views.
 */
package com.torratix.base.view.custom;

import android.content.Context;
import android.widget.TextView;

import com.torratix.base.R;

/** CustomPopup whose confirm button carries its own text, in blue. */
public class CustomRightBluePopup extends CustomPopup {
    private final String confirmText;

    public CustomRightBluePopup(Context context, String confirmText, String title, String content) {
        super(context, title, content);
        this.confirmText = confirmText;
    }

    @Override
    protected void onCreate() {
        // Must run first. The confirm view and its dismiss-then-listener click handler come from
        // here, and only the label and colour are overridden afterwards.
        super.onCreate();
        TextView confirm = findViewById(R.id.tv_popup_confirm);
        confirm.setText(confirmText);
        confirm.setTextColor(0xFF1E6FFF);
    }
}
