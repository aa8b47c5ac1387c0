/*
 * Confirm dialog showing the forward-not-supported text, with no check box.
 */
package com.torratix.im.chat.pop;

import android.content.Context;

import com.torratix.im.chat.R;

public class ForwardHasNotSupportTipsPopup extends ConfirmPopup {
    public ForwardHasNotSupportTipsPopup(Context context) {
        super(context, context.getString(R.string.pop_forward_not_support), null);
    }
}
