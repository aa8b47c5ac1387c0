/*
 * Confirm dialog asking to withdraw a message, with no check box.
 */
package com.torratix.im.chat.pop;

import android.content.Context;

import com.torratix.im.chat.R;

public class MessageWithdrawConfirmPopup extends ConfirmPopup {
    public MessageWithdrawConfirmPopup(Context context) {
        super(context, context.getString(R.string.pop_withdraw_title), null);
    }
}
