/*
 * Shows the group's avatar above an input prefilled with the group's current name. The button
 * posts the trimmed input to the rename endpoint, and on success the screen closes with RESULT_OK
 * for the caller that started it under request code 102.
 */
package com.torratix.im.chat.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.torratix.im.chat.R;

import unnamed.ImageLoader;

/** The group's name and avatar; managers rename the group here (result 102 to the settings). */
public class GroupInfoActivity extends GroupSimpleActivity {

    public static void start(Context context, String chatId, String groupName, String groupAvatar) {
        // The context is cast to Activity, so a non-Activity context throws here; chatId is the
        // key GroupSimpleActivity.initView reads to address the group.
        Intent intent = new Intent(context, GroupInfoActivity.class).putExtra("chatId", chatId)
                .putExtra("groupName", groupName).putExtra("groupAvatar", groupAvatar);
        ((Activity) context).startActivityForResult(intent, 102);
    }

    @Override
    public void initView() {
        // super.initView must run first so chatId is set before any request is built.
        super.initView();
        mBinding.image.setVisibility(View.VISIBLE);
        ImageLoader.getInstance().load(getIntent().getStringExtra("groupAvatar")).placeholder(R.mipmap.default_avatar)
                .into(mBinding.image);
        showInput(getIntent().getStringExtra("groupName"), R.string.group_save);
    }

    @Override
    public void onEvent() {
        click(mBinding.button, v -> send(api("/group/rename").setValue(input()), data -> {
            setResult(RESULT_OK);
            finish();
        }));
    }
}
