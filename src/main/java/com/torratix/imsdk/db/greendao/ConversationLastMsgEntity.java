package com.torratix.imsdk.db.greendao;

import com.torratix.imsdk.netty.model.MsgBean;

/**
 * The cached last message of a conversation (as the server reports it), used to show a chat
 * whose messages are not stored locally yet. It carries a message's fields.
 */
public class ConversationLastMsgEntity extends MsgBean {

    public boolean getIsMeSend() {
        return isMeSend;
    }
}
