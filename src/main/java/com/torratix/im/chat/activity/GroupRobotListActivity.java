/*
 * Fetches the group's robots once when the screen opens and lists their names as plain rows, with
 * no input and nothing to select.
 */
package com.torratix.im.chat.activity;

import android.content.Context;
import android.content.Intent;
import android.widget.ListView;

import com.torratix.im.chat.R;

/** The group's robots. */
public class GroupRobotListActivity extends GroupSimpleActivity {

    public static void start(Context context, String groupId) {
        // The id is stored under chatId so the shared initView picks it up.
        context.startActivity(new Intent(context, GroupRobotListActivity.class).putExtra("chatId", groupId));
    }

    @Override
    public void initView() {
        super.initView();
        setTitle(getString(R.string.group_setting_robots));
        send(api("/group/robot/list"), data -> showList(fieldOf(data, "name"), ListView.CHOICE_MODE_NONE));
    }
}
