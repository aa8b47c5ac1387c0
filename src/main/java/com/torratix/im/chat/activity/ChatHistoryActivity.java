/*
 * Finds the chat's stored text messages whose content contains the typed text, and lists the
 * matching texts with no way to select them. The search runs each time the button is tapped and
 * reads from the local message store.
 */
package com.torratix.im.chat.activity;

import android.content.Context;
import android.content.Intent;
import android.widget.ListView;

import com.torratix.im.chat.R;
import com.torratix.imsdk.netty.model.MsgBean;

import java.util.ArrayList;
import java.util.List;

import unnamed.MessageDbManager;

/** Searches the chat's stored text messages. */
public class ChatHistoryActivity extends GroupSimpleActivity {

    public static void start(Context context, String chatId, String avatar, boolean isGroup, boolean isSingle,
                             boolean closeSearchUser) {
        // Only chatId is put in the Intent.
        context.startActivity(new Intent(context, ChatHistoryActivity.class).putExtra("chatId", chatId));
    }

    @Override
    public void initView() {
        super.initView();
        setTitle(getString(R.string.group_setting_search_history));
        showInput("", R.string.group_search);
    }

    @Override
    public void onEvent() {
        click(mBinding.button, v -> {
            List<String> hits = new ArrayList<>();
            // Only text-type messages for this chat are searched, straight from the local store.
            for (MsgBean msg : MessageDbManager.getInstance().queryByTypes(chatId, MsgBean.TYPE_TEXT)) {
                String text = msg.getTextMsgContent().getContent();
                // contains is case-sensitive and skips null contents. An empty input matches every
                // text, so every non-null text is listed.
                if (text != null && text.contains(input())) {
                    hits.add(text);
                }
            }
            showList(hits, ListView.CHOICE_MODE_NONE);
        });
    }
}
