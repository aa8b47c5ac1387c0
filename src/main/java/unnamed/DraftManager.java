/*
 * Stores and loads each chat's unsent text and mentioned users in the drafts table, keyed by chat
 * id.
 */
package unnamed;

import android.text.TextUtils;

import com.torratix.imsdk.netty.model.TextMsgContent;

import java.util.ArrayList;
import java.util.HashMap;

/** The unsent text of each chat, kept as TextMsgContent JSON. */
public class DraftManager {

    private static final DraftManager INSTANCE = new DraftManager();

    public static DraftManager getInstance() {
        return INSTANCE;
    }

    public String getDraft(String chatId) {
        TextMsgContent draft = ImDatabase.queryOne(TextMsgContent.class, "SELECT json FROM drafts WHERE chat_id = ?", chatId);
        // The stored draft is parsed, then turned back into JSON; null means the chat has no
        // draft.
        return draft == null ? null : ImDatabase.GSON.toJson(draft);
    }

    /** An empty text removes the draft. */
    public void saveDraft(String chatId, String text, ArrayList<HashMap<String, Object>> atUsers) {
        // A null or zero-length text deletes the row, but text of only spaces is still saved as a
        // draft.
        if (TextUtils.isEmpty(text)) {
            ImDatabase.db().delete("drafts", "chat_id = ?", new String[]{chatId});
        } else {
            ImDatabase.save("drafts", TextMsgContent.obtain(text, atUsers), "chat_id", chatId);
        }
    }
}
