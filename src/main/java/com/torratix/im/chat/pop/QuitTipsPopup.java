package com.torratix.im.chat.pop;

import android.content.Context;
import android.view.View;

import com.torratix.im.chat.R;

/** Tells why the chat closes; it has only the confirm button. */
public class QuitTipsPopup extends ConfirmPopup {
    public QuitTipsPopup(Context context, String tips) {
        super(context, tips, null);
    }

    @Override
    protected void onCreate() {
        super.onCreate();
        findViewById(R.id.tv_pop_cancel).setVisibility(View.GONE);
    }
}
