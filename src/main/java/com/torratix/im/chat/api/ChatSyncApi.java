/*
 * Describes the /chat/sync request for one user and the shape of its reply, which carries
 * conversations and messages as two separate lists in Result.
 */
package com.torratix.im.chat.api;

import com.torratix.imsdk.db.greendao.ConversationEntity;
import com.torratix.imsdk.netty.model.MsgBean;

import java.util.List;

import unnamed.RequestApi;

/** The signed-in user's conversations and their messages, synced at start. */
public class ChatSyncApi implements RequestApi {

    /**
     * Set through the setter, which returns this so calls can chain.
     */
    private String userUid;

    @Override
    public String getApi() {
        return "/chat/sync";
    }

    public ChatSyncApi setUserUid(String userUid) {
        this.userUid = userUid;
        return this;
    }

    public static class Result {
        private List<ConversationEntity> conversations;
        private List<MsgBean> messages;

        public List<ConversationEntity> getConversations() {
            return conversations;
        }

        public List<MsgBean> getMessages() {
            return messages;
        }
    }
}
