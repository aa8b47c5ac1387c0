/*
 * Lets the user type and send a complaint about a target. start() stores the target id under the
 * "chatId" extra and the type under "type". The button posts the type as key and the input as
 * value to /complaint; on success the screen shows a toast and closes.
 */
package com.torratix.base.activity.complain;

import android.content.Context;
import android.content.Intent;

import com.torratix.im.chat.R;
import com.torratix.im.chat.activity.GroupSimpleActivity;

import unnamed.ToastUtils;

/** Sends a complaint about a target (type "1": a group) to the server. */
public class ComplainActivity extends GroupSimpleActivity {

    public static void start(Context context, String targetId, String type) {
        context.startActivity(new Intent(context, ComplainActivity.class).putExtra("chatId", targetId)
                .putExtra("type", type));
    }

    @Override
    public void initView() {
        super.initView();
        setTitle(getString(R.string.group_setting_complaint));
        // Sets up the input with an empty initial text and a send label, which the button in
        // onEvent() uses to submit.
        showInput("", R.string.group_send);
    }

    @Override
    public void onEvent() {
        // The type extra is read each time the button is pressed, and the screen finishes only
        // inside the success callback.
        click(mBinding.button, v -> send(api("/complaint").setKey(getIntent().getStringExtra("type")).setValue(input()), data -> {
            ToastUtils.show(R.string.group_complaint_sent);
            finish();
        }));
    }
}
