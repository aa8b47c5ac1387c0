package unnamed;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.torratix.base.http.HttpData;
import com.torratix.im.chat.api.GroupApi;
import com.torratix.imsdk.contact.db.ContactDaoManager;
import com.torratix.imsdk.db.greendao.ConversationEntity;
import com.torratix.imsdk.db.greendao.GroupEntity;
import com.torratix.imsdk.http.api.ChatLinkDeleteApi;
import com.torratix.imsdk.http.api.ChatLinkGetListApi;
import com.torratix.imsdk.http.api.ScheduleDeleteApi;
import com.torratix.imsdk.netty.model.MergeForwardMessage;
import com.torratix.imsdk.netty.model.MsgBean;
import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.function.BiConsumer;
import java.util.function.Consumer;

/** The façade the screens call over the IM SDK: its local store and its connection. */
public class AppSession {

    private static final AppSession INSTANCE = new AppSession();

    public static AppSession getInstance() {
        return INSTANCE;
    }

    // --- local store ---

    public static final int PAGE_SIZE = 20;

    /** Store work off the main thread, in order; results are posted to main. */
    final ExecutorService io = Executors.newSingleThreadExecutor();
    final Handler main = new Handler(Looper.getMainLooper());
    private final Map<String, MessageLoadCallback> loadCallbacks = new ConcurrentHashMap<>();
    private Context context;
    private volatile String openChatId;

    /** The Application calls this first: it opens the local store. */
    public void init(Context context) {
        this.context = context.getApplicationContext();
        ImDatabase.init(this.context);
    }

    public Context getContext() {
        return context;
    }

    public void enterChat(String chatId) {
        openChatId = chatId;
        clearUnread(chatId);
    }

    public void exitChat(String chatId) {
        if (TextUtils.equals(openChatId, chatId)) {
            openChatId = null;
        }
    }

    /** Whether the chat's screen is open (its messages then arrive read). */
    public boolean isChatOpen(String chatId) {
        return TextUtils.equals(openChatId, chatId);
    }

    public void addMessageLoadCallback(String chatId, MessageLoadCallback callback) {
        loadCallbacks.put(chatId, callback);
    }

    /**
     * Calls onLoadStart, then: a first load over an already shown list (loadedCount > 0) reloads
     * that many newest messages (at least a page) through onMessagesLoaded with the chat's stored
     * count; otherwise the page before lastMsg (the newest page when null) goes to onHistoryLoaded.
     */
    public void loadMessages(String chatId, boolean isFirstLoad, boolean isGroup, MsgBean lastMsg, int loadedCount, int historyCount) {
        MessageLoadCallback callback = loadCallbacks.get(chatId);
        if (callback == null) {
            return;
        }
        main.post(callback::onLoadStart);
        io.execute(() -> {
            MessageDbManager db = MessageDbManager.getInstance();
            if (isFirstLoad && loadedCount > 0) {
                List<MsgBean> list = db.queryPage(chatId, null, Math.max(loadedCount, PAGE_SIZE));
                int count = db.countMessages(chatId);
                main.post(() -> callback.onMessagesLoaded(list, count));
            } else {
                List<MsgBean> list = db.queryPage(chatId, lastMsg, PAGE_SIZE);
                main.post(() -> callback.onHistoryLoaded(list, isFirstLoad));
            }
        });
    }

    /** The message whose fp or server id is key, or the one with fp key inside the chat's merged forwards. */
    public MsgBean findMessage(String chatId, String key) {
        MsgBean msg = MessageDbManager.getInstance().getMessage(chatId, key);
        return msg != null ? msg : findInner(MessageDbManager.getInstance().queryByTypes(chatId, MsgBean.TYPE_MERGE_FORWARD), key);
    }

    /** The message fp (sent at localSendTime) and every later one, oldest first. */
    public List<MsgBean> queryMessagesFrom(String chatId, String fp, long localSendTime) {
        return MessageDbManager.getInstance().queryFrom(chatId, fp, localSendTime);
    }

    /** The chat's images and videos, oldest first, without the fps in exclude; limit 0 = all. */
    public void loadMediaMessages(String chatId, int limit, Set<String> exclude, Consumer<List<MsgBean>> callback) {
        io.execute(() -> {
            List<MsgBean> list = MessageDbManager.getInstance().queryByTypes(chatId, MsgBean.TYPE_IMAGE, MsgBean.TYPE_VIDEO);
            list.removeIf(msg -> exclude.contains(msg.getFp()));
            List<MsgBean> result = limit > 0 && list.size() > limit ? list.subList(list.size() - limit, list.size()) : list;
            main.post(() -> callback.accept(result));
        });
    }

    /** Files received in the chat and saved here, newest first. */
    public void queryChatFiles(String chatId, Consumer<ArrayList<ReceivedFile>> callback) {
        io.execute(() -> {
            ArrayList<ReceivedFile> files = new ArrayList<>();
            for (MsgBean msg : MessageDbManager.getInstance().queryByTypes(chatId, MsgBean.TYPE_FILE)) {
                File file = TextUtils.isEmpty(msg.getLocalFilePath()) ? null : new File(msg.getLocalFilePath());
                if (!msg.isMeSend() && file != null && file.isFile()) {
                    files.add(0, new ReceivedFile(msg.getLocalSendTime(), file.getPath(), file.length(), msg.getFp()));
                }
            }
            main.post(() -> callback.accept(files));
        });
    }

    /**
     * The messages a merge-forward message carries: the one with rootFp in the chat, or, below
     * the first layer, the nested merge-forward message curFp inside it.
     */
    public MergeForwardMessage queryMergeMessage(String chatId, String rootFp, String curFp, int layers) {
        MsgBean merge = findMessage(chatId, layers <= 1 ? rootFp : curFp);
        return merge == null ? null : ImDatabase.GSON.fromJson(merge.getContent(), MergeForwardMessage.class);
    }

    /** The message with fp in list or inside its merge-forward messages, at any depth. */
    private static MsgBean findInner(List<MsgBean> list, String fp) {
        for (MsgBean msg : list == null ? List.<MsgBean>of() : list) {
            MergeForwardMessage merge = msg.getMessageType() == MsgBean.TYPE_MERGE_FORWARD
                    ? ImDatabase.GSON.fromJson(msg.getContent(), MergeForwardMessage.class) : null;
            MsgBean found = fp.equals(msg.getFp()) ? msg : merge == null ? null : findInner(merge.getMsgBeans(), fp);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** Deletes the chat's messages sent before time; true when any was deleted. */
    public boolean deleteMessagesBefore(String chatId, long time) {
        return MessageDbManager.getInstance().deleteBefore(chatId, time) > 0;
    }

    public void deleteMembersMessages(String chatId, String[] userIds) {
        MessageDbManager.getInstance().deleteFromSenders(chatId, userIds);
    }

    /** On the chat's own row only: a message that findMessage finds inside a merged forward has no row to store it on. */
    public void updateLocalFilePath(String chatId, String fp, String path) {
        MsgBean msg = MessageDbManager.getInstance().getMessage(chatId, fp);
        if (msg != null) {
            msg.setLocalFilePath(path);
            MessageDbManager.getInstance().saveMessage(msg, chatId);
        }
    }

    /** Where a message's file is downloaded: the app's files, per chat. */
    public String getSavePath(String chatId, MsgBean msg) {
        File dir = new File(context.getExternalFilesDir("chat"), chatId);
        dir.mkdirs();
        return new File(dir, msg.getFileName()).getPath();
    }

    /** Stores the conversation with this unread count, posting the change when notify. */
    public void updateConversation(ConversationEntity entity, int unreadCount, boolean notify, ConversationUpdateCallback callback) {
        entity.setUnreadCount(unreadCount);
        if (notify) {
            ConversationManager.getInstance().notifyChanged(entity);
        } else {
            ConversationManager.getInstance().update(entity);
        }
        callback.onSuccess(entity);
    }

    public void clearUnread(String peerUid) {
        ConversationEntity entity = ConversationManager.getInstance().getConversation(peerUid);
        if (entity != null && entity.getUnreadCount() != 0) {
            entity.setUnreadCount(0);
            ConversationManager.getInstance().notifyChanged(entity);
        }
    }

    public void removeGroupConversation(String chatId) {
        ConversationManager.getInstance().removeConversation(chatId);
    }

    public void removeSingleConversation(String chatId) {
        ConversationManager.getInstance().removeConversation(chatId);
    }

    /** After quitting a group: its conversation, messages, members and the group itself go. */
    public void removeGroup(String chatId) {
        ConversationManager.getInstance().removeConversation(chatId);
        MessageDbManager.getInstance().deleteChat(chatId);
        ContactDaoManager.getInstance().removeGroup(chatId);
    }

    // --- group: group settings ---

    private OnGroupChangeListener groupChangeListener;

    public void setGroupChangeListener(OnGroupChangeListener listener) {
        groupChangeListener = listener;
    }

    public void removeGroupChangeListener() {
        groupChangeListener = null;
    }

    /** The stored group first (when there is one), then the server's copy, which is stored in its place. */
    public void getGroupInfo(String chatId, GroupInfoCallback callback) {
        GroupEntity stored = ContactDaoManager.getInstance().getGroup(currentUid(), chatId);
        if (stored != null) {
            callback.onGroupLoaded(stored);
        }
        HttpRequest.post(null, groupApi("/group/info", chatId), new HttpCallback<HttpData<GroupEntity>>(new TypeReference<>()) {
            @Override
            public void onSucceed(HttpData<GroupEntity> data) {
                ContactDaoManager.getInstance().saveGroup(currentUid(), data.getData());
                callback.onGroupUpdated(data.getData());
            }

            @Override
            public void onFail(Exception e) {
                callback.onFail(errorCode(e), e.getMessage());
            }
        });
    }

    /** Pins the group's conversation for this user on the server, then in the store. */
    public void setGroupTop(String chatId, boolean top, ResultCallback callback) {
        groupCall(groupApi("/group/top", chatId).setValue(top), callback, () -> {
            changeStoredGroup(chatId, group -> group.setMsgTop(top));
            ConversationEntity conversation = ConversationManager.getInstance().getConversation(chatId);
            if (conversation != null) {
                conversation.setMsgTop(top);
                ConversationManager.getInstance().update(conversation);
            }
        });
    }

    public void setGroupNoPrompt(String chatId, boolean noPrompt, ResultCallback callback) {
        groupCall(groupApi("/group/mute", chatId).setValue(noPrompt), callback,
                () -> changeStoredGroup(chatId, group -> group.setMsgNoPromt(noPrompt)));
    }

    /** Deletes the chat's stored messages. */
    public void clearChatHistory(String chatId, int chatType, HistoryCleaner.Callback callback) {
        MessageDbManager.getInstance().deleteChat(chatId);
        callback.onResult(!MessageDbManager.getInstance().hasMessages(chatId));
    }

    /** Leaves the group on the server; the caller then removes it locally (removeGroup). */
    public void quitGroup(String chatId, ResultCallback callback) {
        groupCall(groupApi("/group/quit", chatId), callback, null);
    }

    /** A read receipt for one received message (the join-request list's system conversation); the callback runs off the main thread. */
    public void sendReadReceipt(String sMsgId, String peerUid, ResultCallback callback) {
        JsonObject frame = new JsonObject();
        frame.addProperty("cmd", "read");
        frame.addProperty("chatId", peerUid);
        JsonArray keys = new JsonArray();
        keys.add(sMsgId + "_" + peerUid);
        frame.add("keys", keys);
        ImClientManager.getInstance().request(frame, reply -> {
            if (reply.get("code").getAsInt() == 200) {
                callback.onSuccess();
            } else {
                callback.onFail(reply.get("code").getAsInt(), reply.get("msg").getAsString());
            }
        });
    }

    private String currentUid() {
        return UserManager.getInstance().getUserInfo().getUserUid();
    }

    private GroupApi groupApi(String path, String chatId) {
        return new GroupApi(path, chatId, currentUid());
    }

    private static int errorCode(Exception e) {
        return e instanceof HttpRequest.ServerException ? ((HttpRequest.ServerException) e).getCode() : -1;
    }

    private void changeStoredGroup(String chatId, Consumer<GroupEntity> change) {
        GroupEntity group = ContactDaoManager.getInstance().getGroup(currentUid(), chatId);
        if (group != null) {
            change.accept(group);
            ContactDaoManager.getInstance().saveGroup(currentUid(), group);
            if (groupChangeListener != null) {
                groupChangeListener.onGroupChanged(group);
            }
        }
    }

    private void groupCall(GroupApi api, ResultCallback callback, Runnable onSuccess) {
        HttpRequest.post(null, api, new HttpCallback<HttpData<Object>>(new TypeReference<>()) {
            @Override
            public void onSucceed(HttpData<Object> data) {
                if (onSuccess != null) {
                    onSuccess.run();
                }
                callback.onSuccess();
            }

            @Override
            public void onFail(Exception e) {
                callback.onFail(errorCode(e), e.getMessage());
            }
        });
    }

    // --- network side (IM connection, ImClientManager) ---

    private final Map<String, ChatMessageReceiver> receivers = new ConcurrentHashMap<>();
    private volatile MessageReadStatusListener readStatusListener;

    /** The app's settings: server address, signed-in user, forward depth. */
    public AppSettings getConfig() {
        return AppSettings.get();
    }

    public void addMessageReceiver(String chatId, ChatMessageReceiver receiver) {
        receivers.put(chatId, receiver);
    }

    public void setReadStatusListener(MessageReadStatusListener listener) {
        readStatusListener = listener;
    }

    /** Stores the message as sending, shows it in its chat (onAttached) and sends it (media through its uploader). */
    public void sendMessage(MsgBean msg) {
        store(msg, true);
    }

    /** Stores and shows the message; its uploader or translator sends it later (ImClientManager.sendMessage). */
    public void sendPendingMessage(MsgBean msg) {
        store(msg, false);
    }

    public void resendMessage(MsgBean msg) {
        store(msg, true);
    }

    private void store(MsgBean msg, boolean send) {
        String uid = UserManager.getInstance().getUserInfo().getUserUid();
        msg.setMeSend(true);
        msg.setFromUid(uid);
        msg.setFromRealUid(uid);
        msg.setSendStatus(1);
        io.execute(() -> {
            MessageDbManager.getInstance().saveMessage(msg, msg.getTargetId());
            updateConversation(msg, msg.getTargetId());
            main.post(() -> ImClientManager.getInstance().attached(msg));
            if (send && !ImClientManager.isMedia(msg)) {
                ImClientManager.getInstance().sendMessage(msg);
            }
        });
    }

    /** Recalls an own message for everyone (the server pushes a type 8 notice to the chat). */
    public void withdrawMessage(MsgBean msg, BiConsumer<String, Boolean> callback) {
        JsonObject frame = new JsonObject();
        frame.addProperty("cmd", "recall");
        frame.addProperty("sMsgId", msg.getsMsgId());
        ImClientManager.getInstance().request(frame, reply -> {
            boolean success = reply.get("code").getAsInt() == 200;
            if (success) {
                MessageDbManager.getInstance().deleteMessage(msg.getTargetId(), msg.getFp());
            }
            main.post(() -> callback.accept(msg.getFp(), success));
        });
    }

    public void deleteMessage(MsgBean msg, boolean forEveryone, BiConsumer<String, Boolean> callback) {
        deleteMessages(Collections.singletonList(msg), forEveryone, (fpList, success) -> callback.accept(msg.getFp(), success));
    }

    /** Deletes the messages here; forEveryone first asks the server to delete the sent ones for the chat. */
    public void deleteMessages(List<MsgBean> list, boolean forEveryone, BiConsumer<List<String>, Boolean> callback) {
        List<String> fpList = new ArrayList<>();
        JsonArray sMsgIds = new JsonArray();
        for (MsgBean msg : list) {
            fpList.add(msg.getFp());
            if (!TextUtils.isEmpty(msg.getsMsgId())) {
                sMsgIds.add(msg.getsMsgId());
            }
        }
        Runnable deleteHere = () -> {
            for (MsgBean msg : list) {
                MessageDbManager.getInstance().deleteMessage(msg.getTargetId(), msg.getFp());
            }
            main.post(() -> callback.accept(fpList, true));
        };
        if (!forEveryone || sMsgIds.isEmpty()) {
            io.execute(deleteHere);
            return;
        }
        JsonObject frame = new JsonObject();
        frame.addProperty("cmd", "delete");
        frame.add("sMsgIds", sMsgIds);
        ImClientManager.getInstance().request(frame, reply -> {
            if (reply.get("code").getAsInt() == 200) {
                io.execute(deleteHere);
            } else {
                main.post(() -> callback.accept(fpList, false));
            }
        });
    }

    /**
     * A message the server delivers (pushed or synced) is kept under its chat, which becomes its
     * targetId (the peer, for what a peer sends), as sent (2) unless a later status (a read
     * receipt, a played voice) is stored here already. Returns the chat's id.
     */
    public String delivered(MsgBean msg) {
        msg.setMeSend(currentUid().equals(msg.getFromUid()));
        if (msg.getChatType() != 1 && !msg.isMeSend()) {
            msg.setTargetId(msg.getFromUid());
        }
        MsgBean stored = MessageDbManager.getInstance().getMessage(msg.getTargetId(), msg.getFp());
        msg.setSendStatus(stored == null ? 2 : Math.max(2, stored.getSendStatus()));
        return msg.getTargetId();
    }

    /**
     * A pushed message: a recall (8) or delete marker (9) removes its message, others are stored
     * and update (or start) their conversation, a text from others is translated when the chat's
     * receive setting is on, then the chat's receiver gets it. Called on the connection's thread.
     */
    void receive(MsgBean msg) {
        String chatId = delivered(msg);
        if (msg.getMessageType() == 8) {
            MessageDbManager.getInstance().deleteMessage(chatId, msg.getBackMsgContent().getsMsgId());
        }
        if (msg.getMessageType() == 9) {
            MessageDbManager.getInstance().deleteMessage(chatId, msg.getsMsgId());
        } else {
            MessageDbManager.getInstance().saveMessage(msg, chatId);
            updateConversation(msg, chatId);
            if (!msg.isMeSend() && (msg.getMessageType() == MsgBean.TYPE_TEXT || msg.getMessageType() == 10)) {
                TranslateCacheManager.getInstance().translateMessage(currentUid(), chatId, msg, true, true);
            }
        }
        main.post(() -> {
            ChatMessageReceiver receiver = receivers.get(chatId);
            if (receiver != null) {
                receiver.onMessageReceived(msg, msg.getTargetId());
            }
        });
    }

    /** The chat's conversation (started when new) shows msg as its last; what others send to a closed chat counts as unread. */
    private void updateConversation(MsgBean msg, String chatId) {
        ConversationEntity conversation = ConversationManager.getInstance().getConversation(chatId);
        boolean isNew = conversation == null;
        if (isNew) {
            conversation = new ConversationEntity();
            conversation.setPeerUid(chatId);
            conversation.setDialogType(msg.getChatType());
            GroupEntity group = msg.getChatType() == 1 ? ContactDaoManager.getInstance().getGroup(currentUid(), chatId) : null;
            conversation.setChatName(group != null ? group.getGroupName() : msg.getChatType() == 1 || msg.isMeSend() ? chatId : msg.getFromNickName());
        }
        conversation.setLastContent(MessageContentHelper.getQuoteText(msg, false));
        conversation.setUpdateTime(msg.getLocalSendTime());
        if (!msg.isMeSend() && !isChatOpen(chatId)) {
            conversation.setUnreadCount(conversation.getUnreadCount() + 1);
        }
        if (isNew) {
            ConversationManager.getInstance().saveConversation(currentUid(), conversation);
        } else {
            ConversationManager.getInstance().notifyChanged(conversation);
        }
    }

    /** A read receipt for an own message: stored, then told to the read-status listener. */
    void readStatusChanged(String fp, String targetId, int status, long readCount, long totalCount) {
        MsgBean msg = MessageDbManager.getInstance().getMessage(targetId, fp);
        if (msg != null) {
            msg.setSendStatus(status);
            msg.setSendReadCount(readCount);
            msg.setSendTotalCount(totalCount);
            MessageDbManager.getInstance().saveMessage(msg, targetId);
        }
        main.post(() -> {
            MessageReadStatusListener listener = readStatusListener;
            if (listener != null) {
                listener.onReadStatusChanged(fp, targetId, status, readCount, totalCount);
            }
        });
    }

    // --- chat links and schedule delete (server side: stubs ChatRoutes) ---

    public void loadChatLinks(String chatId, boolean isGroup, ChatLinkListCallback callback) {
        HttpRequest.get(null, new ChatLinkGetListApi(AppSettings.get().getUserUid(), chatId, isGroup),
                new HttpCallback<HttpData<ChatLinkGetListApi.Result>>(new TypeReference<>()) {
                    @Override
                    public void onSucceed(HttpData<ChatLinkGetListApi.Result> data) {
                        callback.onSuccess(data.getData().getLinks(), data.getData().isSetting());
                    }

                    @Override
                    public void onFail(Exception e) {
                        callback.onFail(errorCode(e), e.getMessage());
                    }
                });
    }

    public void deleteChatLink(String chatId, String tagId, boolean isGroup, ChatLinkCallback callback) {
        HttpRequest.post(null, new ChatLinkDeleteApi(AppSettings.get().getUserUid(), chatId, isGroup, tagId),
                new HttpCallback<HttpData<ChatLinkGetListApi.ChatLinkDTO>>(new TypeReference<>()) {
                    @Override
                    public void onSucceed(HttpData<ChatLinkGetListApi.ChatLinkDTO> data) {
                        callback.onSuccess(data.getData());
                    }

                    @Override
                    public void onFail(Exception e) {
                        callback.onFail(errorCode(e), e.getMessage());
                    }
                });
    }

    /** days 1, 7 or 30; 0 turns schedule delete off. The callback gets the chat's new schedule. */
    public void setScheduleDelete(String chatId, int days, boolean isGroup, ScheduleDeleteInfoCallback callback) {
        requestScheduleDelete(new ScheduleDeleteApi(AppSettings.get().getUserUid(), chatId, isGroup, days), callback);
    }

    public void getScheduleDelete(String chatId, boolean isGroup, ScheduleDeleteInfoCallback callback) {
        requestScheduleDelete(new ScheduleDeleteApi(AppSettings.get().getUserUid(), chatId, isGroup, null), callback);
    }

    private void requestScheduleDelete(ScheduleDeleteApi api, ScheduleDeleteInfoCallback callback) {
        HttpRequest.post(null, api, new HttpCallback<HttpData<ScheduleDeleteApi.Result>>(new TypeReference<>()) {
            @Override
            public void onSucceed(HttpData<ScheduleDeleteApi.Result> data) {
                callback.onSuccess(data.getData().getDeleteStartTime(), data.getData().getDeleteDuration());
            }

            @Override
            public void onFail(Exception e) {
                callback.onFail(errorCode(e), e.getMessage());
            }
        });
    }
}
