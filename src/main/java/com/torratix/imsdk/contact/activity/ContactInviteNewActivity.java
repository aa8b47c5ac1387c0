/*
 * Loads "/group/invitable" and shows the nicknames as a multiple-choice list. The button posts the
 * uids of the checked rows to "/group/member/invite" and then calls refreshSettings.
 */
package com.torratix.imsdk.contact.activity;

import android.widget.ListView;

import com.torratix.im.chat.R;
import com.torratix.im.chat.activity.GroupSimpleActivity;

import java.util.ArrayList;
import java.util.List;

import unnamed.ToastUtils;

/** Invites contacts who are not in the group; where the group needs verification this makes join requests. */
public class ContactInviteNewActivity extends GroupSimpleActivity {
    private List<String> uids = new ArrayList<>();

    @Override
    public void initView() {
        super.initView();
        send(api("/group/invitable"), data -> {
            // uids and the shown nicknames are taken from the same reply. Row i of the list and
            // entry i of uids therefore describe the same user.
            uids = fieldOf(data, "userUid");
            showList(fieldOf(data, "userNickname"), ListView.CHOICE_MODE_MULTIPLE);
        });
        mBinding.button.setText(R.string.group_invite);
        visible(mBinding.button);
    }

    @Override
    public void onEvent() {
        click(mBinding.button, v -> send(api("/group/member/invite").setUids(checked(uids)), requested -> {
            // The toast appears only when the reply is true; refreshSettings runs either way.
            if (requested.getAsBoolean()) {
                ToastUtils.show(R.string.group_invite_requested);
            }
            refreshSettings();
        }));
    }
}
