/*
 * Handles the answer to a request to leave a group. On success it removes the group from the
 * session by the activity's chatId and opens the main screen by class name; on failure it shows
 * the mapped error message as a toast.
 */
package com.torratix.im.chat.activity;

import android.content.Intent;

import unnamed.ErrorMessageHelper;
import unnamed.ResultCallback;
import unnamed.ToastUtils;
import unnamed.AppSession;
import unnamed.ActivityRouter;

public class QuitGroupCallback implements ResultCallback {
    private final GroupChatSettingActivity activity;

    public QuitGroupCallback(GroupChatSettingActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onSuccess() {
        AppSession.getInstance().removeGroup(activity.chatId);
        Intent intent = ActivityRouter.createIntent("com.torratix.im.MainActivity");
        activity.startActivity(intent);
    }

    @Override
    public void onFail(int errorCode, String msg) {
        ToastUtils.show(ErrorMessageHelper.getInstance().getMessage(errorCode, msg));
    }
}
