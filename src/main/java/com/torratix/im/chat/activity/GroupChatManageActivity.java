/*
 * Lists the group's switches as checkable rows, set from a boolean array passed at start. Each tap
 * sends that switch's key and its new checked state to the server. The first finish after any
 * successful change calls refreshSettings instead of closing. The button opens this group's join
 * requests.
 */
package com.torratix.im.chat.activity;

import android.content.Context;
import android.content.Intent;
import android.widget.ListView;

import com.torratix.im.chat.R;

import java.util.Arrays;

/** The group's switches, each stored on the server when toggled; also opens the group's join requests. */
public class GroupChatManageActivity extends GroupSimpleActivity {
    /**
     * The list position indexes this array, the start Intent's array and the group_manage_switches
     * rows, so all three must keep the same order.
     */
    private static final String[] SWITCHES = {"privateChat", "needVerify", "netCall", "messageInform", "isShowHistory",
            "showQrCode", "activeEnabled"};
    /**
     * Set only from a successful server reply. finish reads and clears it.
     */
    private boolean changed;

    public static void start(Context context, String chatId, int userGroupRole, boolean isMsgNoPromt,
                             boolean isPrivateChat, boolean isNeedVerify, boolean isNetCall, boolean isMessageInform,
                             boolean isShowHistory, boolean isShowQrCode, boolean isActiveEnabled) {
        // The flags go in the same order as SWITCHES, so initView can match them by index.
        context.startActivity(new Intent(context, GroupChatManageActivity.class).putExtra("chatId", chatId)
                .putExtra("switches", new boolean[]{isPrivateChat, isNeedVerify, isNetCall, isMessageInform,
                        isShowHistory, isShowQrCode, isActiveEnabled}));
    }

    @Override
    public void initView() {
        super.initView();
        setTitle(getString(R.string.group_setting_manage));
        showList(Arrays.asList(getResources().getStringArray(R.array.group_manage_switches)), ListView.CHOICE_MODE_MULTIPLE);
        boolean[] switches = getIntent().getBooleanArrayExtra("switches");
        for (int i = 0; i < SWITCHES.length; i++) {
            mBinding.list.setItemChecked(i, switches[i]);
        }
        mBinding.button.setText(R.string.group_apply_title);
        mBinding.button.setVisibility(android.view.View.VISIBLE);
    }

    @Override
    public void onEvent() {
        click(mBinding.button, v -> GroupApplyListActivity.start(this, chatId, 1));
        mBinding.list.setOnItemClickListener((parent, view, position, id) -> {
            // A tap has already flipped the row's checked state by this point, so the value read
            // here is the new one that is sent.
            boolean on = mBinding.list.isItemChecked(position);
            send(api("/group/manage").setKey(SWITCHES[position]).setValue(on), data -> changed = true);
        });
    }

    @Override
    public void finish() {
        // The first finish after a change clears the flag and calls refreshSettings instead of
        // closing. A later finish with no new change then closes the screen.
        if (changed) {
            changed = false;
            refreshSettings();
            return;
        }
        super.finish();
    }
}
