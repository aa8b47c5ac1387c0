/*
 * Result of a conversation update: an error code and message, or the entity.
 */
package unnamed;

import com.torratix.imsdk.db.greendao.ConversationEntity;

public interface ConversationUpdateCallback {

    void onFail(int code, String message);

    void onSuccess(ConversationEntity entity);
}
