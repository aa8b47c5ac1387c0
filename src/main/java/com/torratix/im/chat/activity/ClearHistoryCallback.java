/*
 * Reports the result of clearing a group's chat history. It shows a success or failure toast and
 * stores the result in the settings activity's isClearHistory flag, which that activity returns
 * from finish().
 */
package com.torratix.im.chat.activity;

import com.torratix.im.chat.R;

import unnamed.HistoryCleaner;
import unnamed.ToastUtils;

public class ClearHistoryCallback implements HistoryCleaner.Callback {
    private final GroupChatSettingActivity activity;

    public ClearHistoryCallback(GroupChatSettingActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onResult(boolean result) {
        String clearChatHistoryTip = activity.getString(R.string.chat_manage_clear_success);
        if (!result) {
            clearChatHistoryTip = activity.getString(R.string.chat_manage_clear_failure);
        }
        ToastUtils.show(clearChatHistoryTip);
        activity.isClearHistory = result;
    }
}
