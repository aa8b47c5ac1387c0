/*
 * Shows the shared centred dialog with its cancel button hidden, so confirm is the only way to
 * close it from inside the dialog.
 */
package com.torratix.base.view;

import android.content.Context;

import com.torratix.base.R;
import com.torratix.base.view.custom.CustomPopup;

/** CustomPopup with the confirm button alone. */
public class TipsPopup extends CustomPopup {
    public TipsPopup(Context context, String title, String content) {
        super(context, title, content);
    }

    @Override
    protected void onCreate() {
        super.onCreate();
        // Runs after super.onCreate has attached the cancel click handler, so hiding the view is
        // enough to remove that choice.
        findViewById(R.id.tv_popup_cancel).setVisibility(GONE);
    }
}
