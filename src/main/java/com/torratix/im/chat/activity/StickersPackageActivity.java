/*
 * Lists stickers fetched from the server, each labelled by its sticker key. A tap sends that
 * sticker as a sticker message to the chat given by chatId, then closes the screen. The stickersId
 * extra is passed as the request's second argument; StickersMallActivity never sets it, so that
 * screen passes null. The conversation lookup decides whether the message goes out as a group or a
 * single-chat message.
 */
package com.torratix.im.chat.activity;

import android.content.Context;
import android.content.Intent;

import com.torratix.base.http.HttpData;
import com.torratix.base.http.HttpExceptionHandler;
import com.torratix.im.chat.R;
import com.torratix.im.chat.api.StickersListApi;
import com.torratix.im.chat.bean.StickersBean;
import com.torratix.imsdk.db.greendao.ConversationEntity;
import com.torratix.imsdk.netty.model.MsgBean;
import com.torratix.imsdk.netty.model.StickersMsgContent;

import java.util.List;

import unnamed.AppSession;
import unnamed.ConversationManager;
import unnamed.HttpCallback;
import unnamed.HttpRequest;
import unnamed.TypeReference;

/** The stickers of the package holding the sticker "stickersId" (its key); a tap sends the sticker to the chat "chatId". */
public class StickersPackageActivity extends SimpleListActivity<StickersBean> {

    public static void start(Context context, String chatId, String stickersId) {
        context.startActivity(new Intent(context, StickersPackageActivity.class).putExtra("chatId", chatId).putExtra("stickersId", stickersId));
    }

    @Override
    public void initView() {
        super.initView();
        setTitle(getString(R.string.pop_stickers_mall));
        HttpRequest.get(this, new StickersListApi(null, getIntent().getStringExtra("stickersId")),
                new HttpCallback<HttpData<List<StickersBean>>>(new TypeReference<>()) {
                    @Override
                    public void onSucceed(HttpData<List<StickersBean>> data) {
                        // showItems treats a null list as empty.
                        showItems(data.getData());
                    }

                    @Override
                    public void onFail(Exception e) {
                        HttpExceptionHandler.resolveException(e);
                    }
                });
    }

    @Override
    protected CharSequence label(StickersBean item) {
        return item.getStickersKey();
    }

    @Override
    protected void onItemClick(StickersBean item) {
        String chatId = getIntent().getStringExtra("chatId");
        ConversationEntity conversation = ConversationManager.getInstance().getConversation(chatId);
        // An unknown conversation counts as a single chat: dialog type 1 sends with 1, and
        // anything else sends with 0.
        boolean isGroup = conversation != null && conversation.getDialogType() == 1;
        AppSession.getInstance().sendMessage(MsgBean.obtainStickersMessage(chatId, isGroup ? 1 : 0,
                StickersMsgContent.obtain(item.getStickersKey(), item.getFileName(), item.getThumbUrl(), item.getContentUrl(),
                        item.getWidth(), item.getHeight(), item.getSize(), item.isStickersSet())));
        // The screen closes right after handing the message to the session, without waiting for
        // delivery.
        finish();
    }
}
