/*
 * Loads one user's profile by the "userId" extra and shows two plain-string rows through
 * SimpleListActivity: the nickname and a formatted id line. The result intent is set only after a
 * successful reply. Backing out before the reply, or after a failure, leaves Activity's default
 * RESULT_CANCELED with no data.
 */
package com.torratix.imsdk.contact.activity;

import android.content.Intent;

import com.torratix.base.http.HttpData;
import com.torratix.base.http.HttpExceptionHandler;
import com.torratix.base.http.api.UserInfoApi;
import com.torratix.im.chat.R;
import com.torratix.im.chat.activity.SimpleListActivity;

import java.util.Arrays;

import unnamed.HttpCallback;
import unnamed.HttpRequest;
import unnamed.TypeReference;

/**
 * A user's profile ("userId"): name and id. Going back returns RESULT_OK with "avatar" and
 * "nickOrRemark" for the screens that show the user.
 */
public class ContactDetailActivity extends SimpleListActivity<String> {
    @Override
    public void initView() {
        super.initView();
        HttpRequest.post(this, new UserInfoApi().setUserUid(getIntent().getStringExtra("userId")),
                new HttpCallback<HttpData<UserInfoApi.UserInfo>>(new TypeReference<>()) {
                    @Override
                    public void onSucceed(HttpData<UserInfoApi.UserInfo> data) {
                        UserInfoApi.UserInfo user = data.getData();
                        setTitle(user.getNickname());
                        // The nickname is used twice, as the title and as the first row. The
                        // second row formats the uid into contact_detail_id.
                        showItems(Arrays.asList(user.getNickname(), getString(R.string.contact_detail_id, user.getUserUid())));
                        // "nickOrRemark" is filled from getNickname here, so a remark never
                        // reaches the caller from this screen.
                        setResult(RESULT_OK, new Intent().putExtra("avatar", user.getAvatar()).putExtra("nickOrRemark", user.getNickname()));
                    }

                    @Override
                    public void onFail(Exception e) {
                        HttpExceptionHandler.resolveException(e);
                    }
                });
    }

    @Override
    protected CharSequence label(String item) {
        // Rows are already display strings, so label returns them unchanged.
        return item;
    }
}
