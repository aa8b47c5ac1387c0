/*
 * Lists the contents of a group's notices and, for roles 1 and 2, offers an input to post a new
 * one. After a successful post the input is cleared, an updateGroupNotice event is published, and
 * the list is fetched again so the new notice appears.
 */
package com.torratix.im.chat.activity;

import android.content.Context;
import android.content.Intent;
import android.widget.ListView;

import com.torratix.im.chat.R;

import unnamed.EventBus;

/** The group's notices, newest last; owners and admins post new ones. */
public class GroupNoticeListActivity extends GroupSimpleActivity {

    public static void start(Context context, String chatId, int userGroupRole) {
        context.startActivity(new Intent(context, GroupNoticeListActivity.class).putExtra("chatId", chatId)
                .putExtra("userGroupRole", userGroupRole));
    }

    @Override
    public void initView() {
        super.initView();
        setTitle(getString(R.string.group_setting_notice));
        int role = getIntent().getIntExtra("userGroupRole", 0);
        // Any other role, including the default 0 when the extra is missing, gets a read-only
        // list.
        if (role == 1 || role == 2) {
            showInput("", R.string.group_send);
        }
        load();
    }

    private void load() {
        send(api("/group/notice/list"), data -> showList(fieldOf(data, "content"), ListView.CHOICE_MODE_NONE));
    }

    @Override
    public void onEvent() {
        click(mBinding.button, v -> send(api("/group/notice/post").setValue(input()), data -> {
            mBinding.input.setText("");
            EventBus.get().with("updateGroupNotice", Boolean.class).setValue(true);
            load();
        }));
    }
}
