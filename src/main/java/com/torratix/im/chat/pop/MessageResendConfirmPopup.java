/*
 * Confirm dialog asking to resend a message, with no check box.
 */
package com.torratix.im.chat.pop;

import android.content.Context;

import com.torratix.im.chat.R;

public class MessageResendConfirmPopup extends ConfirmPopup {
    public MessageResendConfirmPopup(Context context) {
        super(context, context.getString(R.string.pop_resend_title), null);
    }
}
