/*
 * Stores and reads messages and group members through ImDatabase tables keyed by chat id, each row
 * holding the object plus columns used for lookup and ordering. Messages are ordered by local send
 * time with fp breaking ties, which lets queryPage page backwards from a given message and
 * queryFrom read forwards from one. Lookups and deletes of a single message match on either fp or
 * the server id.
 */
package unnamed;

import android.database.DatabaseUtils;
import android.text.TextUtils;

import com.torratix.imsdk.netty.model.GroupMember;
import com.torratix.imsdk.netty.model.MsgBean;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/** Messages and group members of each chat in the local store. */
public class MessageDbManager {

    private static final MessageDbManager INSTANCE = new MessageDbManager();

    public static MessageDbManager getInstance() {
        return INSTANCE;
    }

    public void saveMessage(MsgBean msg, String chatId) {
        // Besides the object, these pairs fill the columns that later queries filter and sort on
        // by chat, time, type and sender.
        ImDatabase.save("messages", msg, "chat_id", chatId, "fp", msg.getFp(), "s_msg_id", msg.getsMsgId(),
                "local_send_time", String.valueOf(msg.getLocalSendTime()), "message_type", String.valueOf(msg.getMessageType()),
                "from_real_uid", msg.getFromRealUid());
    }

    public void updateContent(String targetId, String fp, String content) {
        // A missing message leaves the store unchanged.
        MsgBean msg = getMessage(targetId, fp);
        if (msg != null) {
            msg.setContent(content);
            saveMessage(msg, targetId);
        }
    }

    /** The message whose fp or server id (sMsgId) is key. */
    public MsgBean getMessage(String chatId, String key) {
        return ImDatabase.queryOne(MsgBean.class,
                "SELECT json FROM messages WHERE chat_id = ? AND (fp = ? OR s_msg_id = ?)", chatId, key, key);
    }

    public boolean hasMessages(String chatId) {
        return DatabaseUtils.queryNumEntries(ImDatabase.db(), "messages", "chat_id = ?", new String[]{chatId}) > 0;
    }

    public int countMessages(String chatId) {
        // The long count is cast to int.
        return (int) DatabaseUtils.queryNumEntries(ImDatabase.db(), "messages", "chat_id = ?", new String[]{chatId});
    }

    public MsgBean getLastMessage(String chatId) {
        // With no anchor and limit 1 this is the newest message, or null in an empty chat.
        List<MsgBean> list = queryPage(chatId, null, 1);
        return list.isEmpty() ? null : list.get(0);
    }

    /**
     * Up to limit messages sent before the given one (the newest ones when before is null), oldest
     * first. Rows are ordered by local send time, then fp.
     */
    public List<MsgBean> queryPage(String chatId, MsgBean before, int limit) {
        List<MsgBean> list;
        if (before == null) {
            // Newest first so LIMIT keeps the latest rows, and the limit is cast because arguments
            // are bound as strings; times 1 to 10 with limit 3 read 10, 9, 8 and come back as 8,
            // 9, 10.
            list = ImDatabase.query(MsgBean.class, "SELECT json FROM messages WHERE chat_id = ? "
                    + "ORDER BY local_send_time DESC, fp DESC LIMIT CAST(? AS INTEGER)", chatId, String.valueOf(limit));
        } else {
            String time = String.valueOf(before.getLocalSendTime());
            // Strictly before the anchor: an earlier time, or the same time with a smaller fp, so
            // messages sharing a send time are neither skipped nor repeated across pages.
            list = ImDatabase.query(MsgBean.class, "SELECT json FROM messages WHERE chat_id = ? "
                    + "AND (local_send_time < ? OR (local_send_time = ? AND fp < ?)) "
                    + "ORDER BY local_send_time DESC, fp DESC LIMIT CAST(? AS INTEGER)", chatId, time, time, before.getFp(), String.valueOf(limit));
        }
        Collections.reverse(list);
        return list;
    }

    /** The message fp, sent at time, and every later one, oldest first. */
    public List<MsgBean> queryFrom(String chatId, String fp, long time) {
        String t = String.valueOf(time);
        // Includes the anchor itself through fp >= ?, unlike queryPage, which leaves it out.
        return ImDatabase.query(MsgBean.class, "SELECT json FROM messages WHERE chat_id = ? AND (local_send_time > ? "
                + "OR (local_send_time = ? AND fp >= ?)) ORDER BY local_send_time, fp", chatId, t, t, fp);
    }

    /** Messages of the given types, oldest first. */
    public List<MsgBean> queryByTypes(String chatId, int... types) {
        // The first argument is the chat id, followed by one per type, matching the placeholders
        // built from the same count.
        String[] args = new String[types.length + 1];
        args[0] = chatId;
        for (int i = 0; i < types.length; i++) {
            args[i + 1] = String.valueOf(types[i]);
        }
        return ImDatabase.query(MsgBean.class, "SELECT json FROM messages WHERE chat_id = ? AND message_type IN ("
                + placeholders(types.length) + ") ORDER BY local_send_time, fp", args);
    }

    /** Text messages whose text contains keyword, oldest first. */
    public List<MsgBean> searchText(String chatId, String keyword) {
        // Reads every text-type message of the chat and filters in memory; the match is
        // case-sensitive and messages without text are dropped.
        List<MsgBean> list = queryByTypes(chatId, MsgBean.TYPE_TEXT, 10);
        list.removeIf(msg -> msg.getTextMsgContent() == null || msg.getTextMsgContent().getContent() == null
                || !msg.getTextMsgContent().getContent().contains(keyword));
        return list;
    }

    public int deleteBefore(String chatId, long time) {
        // Returns how many rows were deleted; messages at exactly that time are kept.
        return ImDatabase.db().delete("messages", "chat_id = ? AND local_send_time < ?", new String[]{chatId, String.valueOf(time)});
    }

    public void deleteFromSenders(String chatId, String[] userIds) {
        List<String> args = new ArrayList<>();
        args.add(chatId);
        // Chat id first, then one argument per sender for the IN list.
        args.addAll(Arrays.asList(userIds));
        ImDatabase.db().delete("messages", "chat_id = ? AND from_real_uid IN (" + placeholders(userIds.length) + ")",
                args.toArray(new String[0]));
    }

    /** Removes the chat's messages and stored members. */
    public void deleteChat(String chatId) {
        ImDatabase.db().delete("messages", "chat_id = ?", new String[]{chatId});
        ImDatabase.db().delete("group_members", "chat_id = ?", new String[]{chatId});
    }

    public boolean hasGroupMember(String chatId, String uid) {
        // An empty or null uid answers false without querying.
        return !TextUtils.isEmpty(uid) && DatabaseUtils.queryNumEntries(ImDatabase.db(), "group_members",
                "chat_id = ? AND uid = ?", new String[]{chatId, uid}) > 0;
    }

    public void saveGroupMember(String chatId, GroupMember member) {
        ImDatabase.save("group_members", member, "chat_id", chatId, "uid", member.getUserUid());
    }

    private static String placeholders(int count) {
        // Question marks joined by commas: 3 gives "?,?,?".
        return TextUtils.join(",", Collections.nCopies(count, "?"));
    }

    /** Deletes the message whose fp or server id (sMsgId) is key. */
    public void deleteMessage(String chatId, String key) {
        ImDatabase.db().delete("messages", "chat_id = ? AND (fp = ? OR s_msg_id = ?)", new String[]{chatId, key, key});
    }
}
