/*
 * Fetches the signed-in user's collected messages once, while the view is built, and lists them
 * through the SimpleListActivity base. label picks each row's text, and onItemClick sends the
 * tapped message and closes the screen. The target chat comes only from the launching intent, so
 * the caller must supply "chatId" and "isGroup".
 */
package com.torratix.im.mine.activity;

import com.torratix.base.http.HttpData;
import com.torratix.base.http.HttpExceptionHandler;
import com.torratix.base.http.api.CollectListApi;
import com.torratix.im.chat.R;
import com.torratix.im.chat.activity.ContactsSelectActivity;
import com.torratix.im.chat.activity.SimpleListActivity;
import com.torratix.imsdk.netty.model.MsgBean;

import java.util.List;

import unnamed.AppSession;
import unnamed.AppSettings;
import unnamed.HttpCallback;
import unnamed.HttpRequest;
import unnamed.TypeReference;

/** The user's collected messages; a tap sends one to the chat given by "chatId" and "isGroup". */
public class CollectListActivity extends SimpleListActivity<MsgBean> {

    @Override
    public void initView() {
        super.initView();
        setTitle(getString(R.string.chat_menu_collect));
        // The request is keyed by the uid from AppSettings. On failure HttpExceptionHandler gets
        // the exception and showItems is never called.
        HttpRequest.get(this, new CollectListApi(AppSettings.get().getUserUid()), new HttpCallback<HttpData<List<MsgBean>>>(new TypeReference<>()) {
            @Override
            public void onSucceed(HttpData<List<MsgBean>> data) {
                showItems(data.getData());
            }

            @Override
            public void onFail(Exception e) {
                HttpExceptionHandler.resolveException(e);
            }
        });
    }

    @Override
    protected CharSequence label(MsgBean item) {
        int type = item.getMessageType();
        // Only message types 0 and 10 are read as text. Any other type shows collect_item_other
        // formatted with its number, so type 3 yields that string with 3 in it.
        return type == 0 || type == 10 ? item.getTextMsgContent().getContent() : getString(R.string.collect_item_other, type);
    }

    @Override
    protected void onItemClick(MsgBean item) {
        // "isGroup" defaults to false when absent, so a missing extra sends to a single chat.
        // finish follows the send, so each visit sends at most one message.
        AppSession.getInstance().sendMessage(ContactsSelectActivity.copyTo(item, getIntent().getStringExtra("chatId"),
                getIntent().getBooleanExtra("isGroup", false)));
        finish();
    }
}
