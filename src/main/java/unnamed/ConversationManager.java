package unnamed;

import android.content.ContentValues;
import android.os.Handler;
import android.os.Looper;

import androidx.lifecycle.MutableLiveData;

import com.torratix.imsdk.db.greendao.ConversationEntity;

import java.util.List;

/**
 * The signed-in user's conversations in the local store. Every change is set on changed, each in its
 * own post to the main thread, which the conversation list observes.
 */
public class ConversationManager {

    private static final ConversationManager INSTANCE = new ConversationManager();

    public final MutableLiveData<ConversationEntity> changed = new MutableLiveData<>();

    private final Handler main = new Handler(Looper.getMainLooper());

    public static ConversationManager getInstance() {
        return INSTANCE;
    }

    /** The most recently updated first. */
    public List<ConversationEntity> getConversations(String uid) {
        return ImDatabase.query(ConversationEntity.class,
                "SELECT json FROM conversations WHERE uid = ? ORDER BY update_time DESC", uid);
    }

    public ConversationEntity getConversation(String chatId) {
        return ImDatabase.queryOne(ConversationEntity.class, "SELECT json FROM conversations WHERE peer_uid = ?", chatId);
    }

    public void saveConversation(String uid, ConversationEntity entity) {
        ImDatabase.save("conversations", entity, "uid", uid, "peer_uid", entity.getPeerUid(),
                "update_time", String.valueOf(entity.getUpdateTime()));
        main.post(() -> changed.setValue(entity));
    }

    /** Stores the entity (under the users it is already stored for) and posts it. */
    public void notifyChanged(ConversationEntity entity) {
        update(entity);
        main.post(() -> changed.setValue(entity));
    }

    public void update(ConversationEntity entity) {
        ContentValues values = new ContentValues();
        values.put("update_time", entity.getUpdateTime());
        values.put("json", ImDatabase.GSON.toJson(entity));
        ImDatabase.db().update("conversations", values, "peer_uid = ?", new String[]{entity.getPeerUid()});
    }

    public void removeConversation(String chatId) {
        ConversationEntity entity = getConversation(chatId);
        ImDatabase.db().delete("conversations", "peer_uid = ?", new String[]{chatId});
        if (entity != null) {
            main.post(() -> changed.setValue(entity));
        }
    }
}
