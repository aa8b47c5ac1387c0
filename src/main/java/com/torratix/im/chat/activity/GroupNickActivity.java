/*
 * Edits the user's nickname inside a group. The input is prefilled from the nicknameInGroup extra,
 * and the button posts the trimmed text to the nickname endpoint, closing with RESULT_OK on
 * success for the caller waiting on request code 107.
 */
package com.torratix.im.chat.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.torratix.im.chat.R;

/** My nickname in the group (result 107 to the settings). */
public class GroupNickActivity extends GroupSimpleActivity {

    public static void start(Context context, String chatId, String nicknameInGroup, boolean isSingleChat) {
        Intent intent = new Intent(context, GroupNickActivity.class).putExtra("chatId", chatId)
                .putExtra("nicknameInGroup", nicknameInGroup);
        ((Activity) context).startActivityForResult(intent, 107);
    }

    @Override
    public void initView() {
        super.initView();
        setTitle(getString(R.string.group_setting_nick));
        showInput(getIntent().getStringExtra("nicknameInGroup"), R.string.group_save);
    }

    @Override
    public void onEvent() {
        // Only a successful reply sets the result; a failure is shown by send and leaves the
        // screen open for another try.
        click(mBinding.button, v -> send(api("/group/nickname").setValue(input()), data -> {
            setResult(RESULT_OK);
            finish();
        }));
    }
}
