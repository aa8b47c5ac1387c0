/*
 * Lists every member from "/group/info" without selection. When operateType is 1, a row tap chains
 * three steps: it transfers the group to that member, then quits, then drops the group from
 * AppSession and returns to the main screen.
 */
package com.torratix.imsdk.contact.activity;

import android.widget.ListView;

import com.google.gson.JsonElement;
import com.torratix.im.chat.R;
import com.torratix.im.chat.activity.GroupSimpleActivity;

import java.util.List;

import unnamed.ActivityRouter;
import unnamed.AppSession;

/** The group's members; with operateType 1 the owner taps the new owner, hands the group over and leaves. */
public class GroupContactActivity extends GroupSimpleActivity {
    private List<String> uids;

    @Override
    public void initView() {
        super.initView();
        setTitle(getString(R.string.group_setting_members));
        send(api("/group/info"), data -> {
            JsonElement members = data.getAsJsonObject().get("groupMemberList");
            // uids and the nicknames come from the same member array, so the tapped position maps
            // to the right uid.
            uids = fieldOf(members, "userUid");
            showList(fieldOf(members, "nicknameInGroup"), ListView.CHOICE_MODE_NONE);
        });
    }

    @Override
    public void onEvent() {
        // Any other value, including the default 0, leaves rows without a click listener.
        if (getIntent().getIntExtra("operateType", 0) != 1) {
            return;
        }
        mBinding.list.setOnItemClickListener((parent, view, position, id) ->
                send(api("/group/transfer").setValue(uids.get(position)), transferred -> send(api("/group/quit"), quit -> {
                    AppSession.getInstance().removeGroup(chatId);
                    startActivity(ActivityRouter.createIntent("com.torratix.im.MainActivity"));
                    finish();
                })));
    }
}
