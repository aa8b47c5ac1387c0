/*
 * Turns the server's schedule-delete settings into a mode switch on the chat screen, and shows the
 * server's error message when the lookup fails.
 */
package com.torratix.im.chat.activity;

import unnamed.ErrorMessageHelper;
import unnamed.ScheduleDeleteInfoCallback;
import unnamed.ToastUtils;

/** Switches the chat's schedule-delete mode to what the server now has. */
public class ChatActivityScheduleDeleteCallback implements ScheduleDeleteInfoCallback {
    private final ChatActivity<?> activity;

    public ChatActivityScheduleDeleteCallback(ChatActivity<?> activity) {
        this.activity = activity;
    }

    @Override
    public void onFail(int code, String msg) {
        // ErrorMessageHelper maps the code, together with the server's message, to the text that
        // is shown.
        ToastUtils.show(ErrorMessageHelper.getInstance().getMessage(code, msg));
    }

    @Override
    public void onSuccess(long deleteStartTime, long deleteDuration) {
        // A value of -1 in either the start time or the duration turns the mode off. Only two real
        // values turn it on.
        if (deleteStartTime != -1L && deleteDuration != -1L) {
            activity.startScheduleDeleteMode();
        } else {
            activity.stopScheduleDeleteMode();
        }
    }
}
