/*
 * Lists the user's conversations from the local store and keeps the list up to date. onEvent first
 * shows the stored rows, then asks the server for a sync. A background thread writes the sync
 * result into the message and conversation stores. Each saved conversation fires
 * ConversationManager's changed event, and every firing reloads the whole list for the uid read in
 * initView. Taps send the user to a screen chosen by dialog type or peer id.
 */
package com.torratix.im;

import androidx.recyclerview.widget.LinearLayoutManager;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.torratix.base.activity.BaseActivity;
import com.torratix.base.http.HttpData;
import com.torratix.im.chat.R;
import com.torratix.im.chat.activity.FileHelperChatActivity;
import com.torratix.im.chat.activity.GroupApplyListActivity;
import com.torratix.im.chat.activity.GroupChatSettingActivity;
import com.torratix.im.chat.api.ChatSyncApi;
import com.torratix.im.chat.databinding.ActivityMainBinding;
import com.torratix.imsdk.db.greendao.ConversationEntity;
import com.torratix.imsdk.netty.model.MsgBean;

import unnamed.AppSession;
import unnamed.ConversationManager;
import unnamed.HttpCallback;
import unnamed.HttpRequest;
import unnamed.MessageContentHelper;
import unnamed.MessageDbManager;
import unnamed.TypeReference;
import unnamed.UserManager;

/**
 * The home: the conversations in the local store, synced from the server at start. A group opens
 * its settings, the file helper its chat; the top row opens the group join requests.
 */
public class MainActivity extends BaseActivity<ActivityMainBinding> {
    /** The file-helper chat's id (ChatActivity.quitChat keeps it open too). */
    private static final String FILE_HELPER_ID = "100002";
    /**
     * An unread count of 0 or less shows as empty text rather than "0".
     */
    private final BaseQuickAdapter<ConversationEntity, BaseViewHolder> adapter = new BaseQuickAdapter<ConversationEntity, BaseViewHolder>(R.layout.item_conversation) {
        @Override
        protected void convert(BaseViewHolder holder, ConversationEntity item) {
            holder.setText(R.id.conversation_name_tv, item.getChatName())
                    .setText(R.id.conversation_content_tv, item.getLastContent())
                    .setText(R.id.conversation_unread_tv, item.getUnreadCount() > 0 ? String.valueOf(item.getUnreadCount()) : "");
        }
    };
    private String uid;

    @Override
    public void initView() {
        // Read once here. Both reload and sync use it, so initView must run before onEvent.
        uid = UserManager.getInstance().getUserInfo().getUserUid();
        mBinding.conversationRv.setLayoutManager(new LinearLayoutManager(this));
        mBinding.conversationRv.setAdapter(adapter);
        adapter.setOnItemClickListener((a, view, position) -> open(adapter.getItem(position)));
        click(mBinding.groupApplyTv, v -> GroupApplyListActivity.start(this, null, 0));
    }

    @Override
    public void onEvent() {
        // The observer is tied to this activity's lifecycle. Any change reloads the full list
        // instead of patching one row.
        ConversationManager.getInstance().changed.observe(this, conversation -> reload());
        // Shows the stored list right away, before the network sync finishes.
        reload();
        sync();
    }

    private void open(ConversationEntity conversation) {
        // Dialog type 1 opens the group settings, and type 5 opens the join-request list. For any
        // other type, only the file-helper id opens a chat, and all other rows do nothing on tap.
        if (conversation.getDialogType() == 1) {
            startActivity(GroupChatSettingActivity.createIntent(this, conversation.getPeerUid(), conversation.getChatName(), conversation.getChatAvatar()));
        } else if (conversation.getDialogType() == 5) {
            GroupApplyListActivity.start(this, null, 0);
        } else if (FILE_HELPER_ID.equals(conversation.getPeerUid())) {
            FileHelperChatActivity.startChat(this, conversation.getPeerUid(), conversation.getChatName(), conversation.getChatAvatar());
        }
    }

    private void reload() {
        adapter.setList(ConversationManager.getInstance().getConversations(uid));
    }

    private void sync() {
        HttpRequest.post(this, new ChatSyncApi().setUserUid(uid), new HttpCallback<HttpData<ChatSyncApi.Result>>(new TypeReference<>()) {
            @Override
            public void onSucceed(HttpData<ChatSyncApi.Result> data) {
                // The stores are written on a new thread rather than on the callback's thread. The
                // list updates later through the changed observer, not from here.
                new Thread(() -> store(data.getData()), "home-sync").start();
            }
        });
    }

    /** Stores the server's messages and conversations; each saved conversation is posted and reloads the list. */
    private void store(ChatSyncApi.Result result) {
        // Messages are saved before conversations, so getLastMessage further down already sees the
        // messages from this sync.
        for (MsgBean msg : result.getMessages()) {
            MessageDbManager.getInstance().saveMessage(msg, AppSession.getInstance().delivered(msg));
        }
        for (ConversationEntity conversation : result.getConversations()) {
            ConversationEntity local = ConversationManager.getInstance().getConversation(conversation.getPeerUid());
            // The server copy replaces the stored conversation, so the local unread count and
            // pinned flag are carried over to keep them from being reset.
            if (local != null) {
                conversation.setUnreadCount(local.getUnreadCount());
                conversation.setMsgTop(local.isMsgTop());
            }
            MsgBean last = MessageDbManager.getInstance().getLastMessage(conversation.getPeerUid());
            // Stored messages win over the server's summary. When none exist, the server's last
            // content and update time are kept as they came.
            if (last != null) {
                conversation.setLastContent(MessageContentHelper.getQuoteText(last, false));
                conversation.setUpdateTime(last.getLocalSendTime());
            }
            ConversationManager.getInstance().saveConversation(uid, conversation);
        }
    }
}
