/*
 * Shows a group's join code as text under the group name, with the group avatar above it. start()
 * passes the chat id, group name and avatar URL as extras. initView() reads the avatar and name
 * back, sets the title, loads the image, and requests /group/qrcode.
 */
package com.torratix.base.activity;

import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.torratix.im.chat.R;
import com.torratix.im.chat.activity.GroupSimpleActivity;

import unnamed.ImageLoader;

/** The group's join code (as text), with its name and avatar. */
public class QrCodeActivity extends GroupSimpleActivity {

    /**
     * The extra keys used here are the ones initView() reads back for the avatar and the group
     * name.
     */
    public static void start(Context context, String chatId, String groupName, String avatar) {
        context.startActivity(new Intent(context, QrCodeActivity.class).putExtra("chatId", chatId)
                .putExtra("groupName", groupName).putExtra("avatar", avatar));
    }

    @Override
    public void initView() {
        // The parent's setup runs first, so the title and image changes below take effect on top
        // of it.
        super.initView();
        setTitle(getString(R.string.group_setting_qr_code));
        mBinding.image.setVisibility(View.VISIBLE);
        // The placeholder shows until the avatar loads, and also when the URL extra is missing.
        ImageLoader.getInstance().load(getIntent().getStringExtra("avatar")).placeholder(R.mipmap.default_avatar)
                .into(mBinding.image);
        // Text is set only inside the callback; for group "Team" and reply "X" it reads "Team" on
        // one line and "X" on the next.
        send(api("/group/qrcode"), data -> mBinding.text.setText(getIntent().getStringExtra("groupName") + "\n" + data.getAsString()));
    }
}
