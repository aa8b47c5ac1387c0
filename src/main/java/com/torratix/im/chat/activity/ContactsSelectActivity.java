/*
 * Lists the forwarding targets: first the stored one-to-one and group conversations (dialog types
 * 0 and 1), then the server's contacts added in once the request returns. A tap looks up the
 * chosen messages in the source chat by fp and sends either copies of them or one merge-forward
 * message, each made by copyTo. The activity then closes with RESULT_OK.
 */
package com.torratix.im.chat.activity;

import android.text.TextUtils;

import com.torratix.base.http.HttpData;
import com.torratix.im.chat.R;
import com.torratix.imsdk.db.greendao.ConversationEntity;
import com.torratix.imsdk.http.api.ContactListApi;
import com.torratix.imsdk.netty.model.MergeForwardMessage;
import com.torratix.imsdk.netty.model.MsgBean;

import java.util.ArrayList;
import java.util.List;

import unnamed.AppSession;
import unnamed.AppSettings;
import unnamed.ConversationManager;
import unnamed.GsonUtils2;
import unnamed.HttpCallback;
import unnamed.HttpRequest;
import unnamed.ServerTime;
import unnamed.TypeReference;

/**
 * Picks the chat to forward to from the user's conversations and contacts. Action 274 (the default) forwards the
 * message "msgFp"; 275 forwards "msgFpList" one by one, or, with "isMergeMsg", as one merge-forward
 * message (type 18) holding them all. Sends, then closes with RESULT_OK.
 */
public class ContactsSelectActivity extends SimpleListActivity<ConversationEntity> {

    @Override
    public void initView() {
        super.initView();
        setTitle(getString(R.string.contacts_select_title));
        List<ConversationEntity> targets = new ArrayList<>();
        for (ConversationEntity conversation : ConversationManager.getInstance().getConversations(AppSettings.get().getUserUid())) {
            // Dialog types other than 0 and 1 are left out, so entries such as the join-request
            // row cannot be chosen.
            if (conversation.getDialogType() == 0 || conversation.getDialogType() == 1) targets.add(conversation);
        }
        showItems(targets);
        HttpRequest.get(this, new ContactListApi(AppSettings.get().getUserUid()),
                new HttpCallback<HttpData<List<ConversationEntity>>>(new TypeReference<>()) {
                    @Override
                    public void onSucceed(HttpData<List<ConversationEntity>> data) {
                        // Starts from the rows already shown, so stored conversations come first
                        // and keep their order.
                        List<ConversationEntity> all = new ArrayList<>(items);
                        for (ConversationEntity contact : data.getData()) {
                            // A contact is added only if no row already has its peer uid. Example:
                            // a contact who is already a stored conversation appears once, as the
                            // conversation.
                            if (all.stream().noneMatch(c -> c.getPeerUid().equals(contact.getPeerUid()))) all.add(contact);
                        }
                        showItems(all);
                    }
                });
    }

    @Override
    protected CharSequence label(ConversationEntity item) {
        // Falls back to the peer uid when there is no chat name, so a row is never blank.
        return TextUtils.isEmpty(item.getChatName()) ? item.getPeerUid() : item.getChatName();
    }

    @Override
    protected void onItemClick(ConversationEntity target) {
        // The chat the messages come from. Their fps are looked up in this chat only.
        String chatId = getIntent().getStringExtra("chatId");
        boolean toGroup = target.getDialogType() == 1;
        List<MsgBean> messages = new ArrayList<>();
        // Any action other than 275, including a missing extra, uses the single msgFp.
        List<String> fpList = getIntent().getIntExtra("action", 274) == 275
                ? getIntent().getStringArrayListExtra("msgFpList") : List.of(getIntent().getStringExtra("msgFp"));
        for (String fp : fpList) {
            MsgBean msg = AppSession.getInstance().findMessage(chatId, fp);
            // An fp not found in the session is skipped without notice, so fewer messages than
            // requested may be forwarded.
            if (msg != null) messages.add(msg);
        }
        // With the merge flag, one message holding every found message goes to the target. Without
        // it, each message goes as its own copy, in list order.
        if (getIntent().getBooleanExtra("isMergeMsg", false)) {
            ConversationEntity source = ConversationManager.getInstance().getConversation(chatId);
            // Names the source chat by its label when it is stored, and by the raw chat id
            // otherwise.
            String title = getString(R.string.forward_merge_title, source == null ? chatId : label(source));
            // The merge message is copied from a new MsgBean(0) so that it gets the same new fp,
            // target, outgoing flags and send time as single forwards.
            MsgBean merge = copyTo(new MsgBean(0), target.getPeerUid(), toGroup);
            merge.setMessageType(MsgBean.TYPE_MERGE_FORWARD);
            merge.setContent(GsonUtils2.getGson().toJson(new MergeForwardMessage(title, messages)));
            AppSession.getInstance().sendMessage(merge);
        } else {
            for (MsgBean msg : messages) {
                AppSession.getInstance().sendMessage(copyTo(msg, target.getPeerUid(), toGroup));
            }
        }
        setResult(RESULT_OK);
        finish();
    }

    /** A new outgoing copy of msg for another chat. */
    public static MsgBean copyTo(MsgBean msg, String targetId, boolean toGroup) {
        // A Gson round trip makes a deep copy, so the changes below do not touch the source chat's
        // message.
        MsgBean copy = GsonUtils2.getGson().fromJson(GsonUtils2.getGson().toJson(msg), MsgBean.class);
        copy.setFp(MsgBean.getFpMsgId());
        // The server id and quote link belong to the original message, so they are cleared and the
        // copy stands alone.
        copy.setsMsgId(null);
        copy.setQuoteID(null);
        copy.setTargetId(targetId);
        // Chat type 1 marks the copy for a group and 0 for one-to-one, matching the target's
        // dialog type.
        copy.setChatType(toGroup ? 1 : 0);
        copy.setMeSend(true);
        copy.setSendStatus(1);
        copy.setTranslateStatus(0);
        // The send time comes from ServerTime, not the device clock.
        copy.setLocalSendTime(ServerTime.now());
        return copy;
    }
}
