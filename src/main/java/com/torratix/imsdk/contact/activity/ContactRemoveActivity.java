/*
 * Fetches "/group/info" and keeps only members whose role is below the caller's "mGroupRole",
 * listing their nicknames for multiple choice. The button posts the checked uids to
 * "/group/member/remove" and then calls refreshSettings.
 */
package com.torratix.imsdk.contact.activity;

import android.widget.ListView;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.torratix.im.chat.R;
import com.torratix.im.chat.activity.GroupSimpleActivity;

import java.util.ArrayList;
import java.util.List;

/** Managers pick members of lower role and remove them from the group. */
public class ContactRemoveActivity extends GroupSimpleActivity {
    private final List<String> uids = new ArrayList<>();

    @Override
    public void initView() {
        super.initView();
        // With the default 0 only members with a negative role would pass the filter below. For
        // example, a caller with role 2 sees roles 0 and 1, and a caller with role 1 sees only
        // role 0.
        int myRole = getIntent().getIntExtra("mGroupRole", 0);
        send(api("/group/info"), data -> {
            List<String> names = new ArrayList<>();
            for (JsonElement e : data.getAsJsonObject().getAsJsonArray("groupMemberList")) {
                JsonObject member = e.getAsJsonObject();
                if (member.get("role").getAsInt() < myRole) {
                    // uids and names grow together, so row i stays aligned with entry i of uids.
                    uids.add(member.get("userUid").getAsString());
                    names.add(member.get("nicknameInGroup").getAsString());
                }
            }
            showList(names, ListView.CHOICE_MODE_MULTIPLE);
        });
        mBinding.button.setText(R.string.group_remove);
        visible(mBinding.button);
    }

    @Override
    public void onEvent() {
        click(mBinding.button, v -> send(api("/group/member/remove").setUids(checked(uids)), data -> refreshSettings()));
    }
}
