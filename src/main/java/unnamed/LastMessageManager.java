package unnamed;

import com.torratix.imsdk.db.greendao.ConversationLastMsgEntity;

/** The cached last message of each conversation, as the server reports it. */
public class LastMessageManager {

    private static final LastMessageManager INSTANCE = new LastMessageManager();

    public static LastMessageManager getInstance() {
        return INSTANCE;
    }

    public ConversationLastMsgEntity getLastMessage(String uid, String chatId) {
        return ImDatabase.queryOne(ConversationLastMsgEntity.class,
                "SELECT json FROM last_messages WHERE uid = ? AND chat_id = ?", uid, chatId);
    }
}
