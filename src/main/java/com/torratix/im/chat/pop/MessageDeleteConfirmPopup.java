package com.torratix.im.chat.pop;

import android.content.Context;

import com.torratix.im.chat.R;

/**
 * Asks before deleting; where the user may, a check box also deletes the message(s) for everyone in
 * the chat.
 */
public class MessageDeleteConfirmPopup extends ConfirmPopup {
    public interface OnDeleteConfirmListener {
        void onConfirmClick(boolean forEveryone);
    }

    private OnDeleteConfirmListener deleteListener;

    /** Several messages: in a group only an admin (1) or the owner (2) deletes for everyone. */
    public MessageDeleteConfirmPopup(Context context, boolean multi, boolean isGroup, int groupMemberRole) {
        this(context, !isGroup || groupMemberRole == 1 || groupMemberRole == 2);
    }

    /** One message: only a sent one, and in a group others' only by an admin or the owner. */
    public MessageDeleteConfirmPopup(Context context, boolean sent, boolean isMeSend, boolean isGroup, int groupMemberRole) {
        this(context, sent && (!isGroup || isMeSend || groupMemberRole == 1 || groupMemberRole == 2));
    }

    public MessageDeleteConfirmPopup(Context context, boolean offerForEveryone) {
        super(context, context.getString(R.string.pop_delete_title),
                offerForEveryone ? context.getString(R.string.pop_delete_for_everyone) : null);
    }

    public void setOnConfirmClickListener(OnDeleteConfirmListener listener) {
        deleteListener = listener;
    }

    @Override
    protected void onConfirm(boolean optionChecked) {
        if (deleteListener != null) deleteListener.onConfirmClick(optionChecked);
    }
}
