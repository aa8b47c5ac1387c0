/*
 * Holds one chat message and its routing, sender, status and file fields. The static obtain
 * factories build outgoing messages: each gets a fresh fp, its content object as Gson JSON,
 * isMeSend true, sendStatus 1 and the current time, and the file kinds also record the local path
 * and file name. The typed getters turn content back into a content class, or null when it cannot
 * be parsed. Game stickers go in through setContent(byte[]) and come back out through
 * getmGameStickersMsgContent, both using Base64 NO_WRAP. Equality and hashing use fp alone, so two
 * copies of one message match whatever their other fields hold.
 */
package com.torratix.imsdk.netty.model;

import android.util.Base64;

import com.google.gson.Gson;
import com.google.protobuf.InvalidProtocolBufferException;
import com.torratix.imsdk.proto.message.GameStickersMessage;

import java.util.Objects;
import java.util.UUID;

/**
 * One chat message, as stored locally and framed (as JSON) to the IM server. The body is the
 * content string: JSON of the content class for every kind, except game stickers, whose
 * GameStickersMessage protobuf bytes are kept Base64-encoded.
 */
public class MsgBean {

    /**
     * Values of messageType. The obtain factories use each of these, and obtainUnReadMessages uses
     * TYPE_READ_REPORT; the gaps, such as 3 and 6, have no constant in this class.
     */
    public static final int TYPE_TEXT = 0;
    public static final int TYPE_IMAGE = 1;
    public static final int TYPE_VIDEO = 2;
    public static final int TYPE_VOICE = 4;
    public static final int TYPE_FILE = 5;
    public static final int TYPE_READ_REPORT = 7;
    public static final int TYPE_STICKERS = 12;
    public static final int TYPE_MERGE_FORWARD = 18;
    public static final int TYPE_GAME_STICKERS = 21;

    /**
     * One Gson shared by every bean and by TextMsgContent.from, which reads it through package
     * access.
     */
    static final Gson GSON = new Gson();

    /**
     * Client-made id from getFpMsgId, set once at creation. It is the key for equals, hashCode and
     * the store lookups by fp.
     */
    private String fp;
    /**
     * Server-assigned id. It stays null on a freshly built outgoing message until the server's
     * copy fills it in.
     */
    private String sMsgId;
    /** The chat: the peer's uid in a single chat, the group id in a group chat. */
    private String targetId;
    /** 1 group, 0 single. */
    private int chatType;
    private int messageType;
    private int displayType;
    private String content;
    /**
     * The obtain factories set this to true; obtainUnReadMessages leaves it false. It is public,
     * so it can be written without setMeSend.
     */
    public boolean isMeSend;
    /**
     * Milliseconds since the epoch, taken from System.currentTimeMillis() when an obtain factory
     * runs.
     */
    private long localSendTime;
    /**
     * 1 while sending, as obtain sets it. A delivered copy is raised to at least 2 when the server
     * returns it.
     */
    private int sendStatus;
    private int translateStatus;
    private int realShowTranslateStatus;
    private int msgStatus;
    private int uploadFileStatus;
    private boolean upload;
    private String filePath;
    private String localFilePath;
    private String fileName;
    private String thumbPath;
    private String localFileThumbPath;
    private String fileThumbName;
    private int isRead;
    private String fromUid;
    private String fromRealUid;
    private String fromNickName;
    private String fromRealName;
    private String fromAvatar;
    private int fromDisableStatus;
    private long expireTime;
    private String quoteID;
    private String noticeID;
    private long sendReadCount;
    private long sendTotalCount;
    private String roleName;
    private String roleNameEn;
    private String headWearUrl;
    private int message_mode;
    /**
     * Boxed, so an absent score stays null rather than 0 and Gson leaves it out of the JSON.
     */
    private Long activityScore;
    private Long dailyScore;
    private int groupMemberRole;
    /**
     * Transient, so Gson skips play and progress: they exist only in memory and never reach the
     * stored or framed JSON.
     */
    private transient boolean play;
    private transient long progress;

    public MsgBean() {
    }

    public MsgBean(int displayType) {
        this.displayType = displayType;
    }

    /**
     * A random UUID with its four dashes removed, leaving 32 hex characters.
     */
    public static String getFpMsgId() {
        return UUID.randomUUID().toString().replace("-", "");
    }

    /**
     * The shared builder behind the typed factories. Gson serializes content by field name, so
     * renaming a field in a content class changes the JSON that is sent and stored.
     */
    private static MsgBean obtain(String chatId, int chatType, int messageType, Object content) {
        MsgBean msg = new MsgBean(0);
        msg.fp = getFpMsgId();
        msg.targetId = chatId;
        msg.chatType = chatType;
        msg.messageType = messageType;
        // Gson.toJson(null) yields the text "null", which the game-sticker factory relies on being
        // overwritten.
        msg.content = GSON.toJson(content);
        msg.isMeSend = true;
        // 1 marks the message as sending; AppSession.store sets the same value again before
        // saving.
        msg.sendStatus = 1;
        msg.localSendTime = System.currentTimeMillis();
        return msg;
    }

    public static MsgBean obtainTextMsg(String chatId, int chatType, TextMsgContent content) {
        return obtain(chatId, chatType, TYPE_TEXT, content);
    }

    public static MsgBean obtainImageMsg(String chatId, int chatType, ImageMsgContent content) {
        MsgBean msg = obtain(chatId, chatType, TYPE_IMAGE, content);
        // Fills localFilePath and fileName from the picked file, so the uploader and the message
        // row can find it.
        msg.setLocalFile(content.getPath());
        return msg;
    }

    public static MsgBean obtainVideoMsg(String chatId, int chatType, VideoMsgContent content) {
        MsgBean msg = obtain(chatId, chatType, TYPE_VIDEO, content);
        msg.setLocalFile(content.getPath());
        // The video's local thumbnail is kept next to the file so the row can draw it before
        // anything is uploaded.
        msg.localFileThumbPath = content.getThumbnailPath();
        return msg;
    }

    public static MsgBean obtainVoiceMsg(String chatId, int chatType, VoiceMsgContent content) {
        MsgBean msg = obtain(chatId, chatType, TYPE_VOICE, content);
        msg.setLocalFile(content.getPath());
        return msg;
    }

    public static MsgBean obtainFileMsg(String chatId, int chatType, FileMsgContent content) {
        MsgBean msg = obtain(chatId, chatType, TYPE_FILE, content);
        msg.setLocalFile(content.getPath());
        return msg;
    }

    public static MsgBean obtainStickersMessage(String chatId, int chatType, StickersMsgContent content) {
        return obtain(chatId, chatType, TYPE_STICKERS, content);
    }

    public static MsgBean obtainGameStickersMessage(String chatId, int chatType, GameStickersMsgContent content) {
        // A null content makes obtain store the text "null" for a moment; the next line replaces
        // it with the Base64 protobuf bytes.
        MsgBean msg = obtain(chatId, chatType, TYPE_GAME_STICKERS, null);
        // The status must not be null, because generated protobuf setters reject null with a
        // NullPointerException.
        msg.setContent(GameStickersMessage.newBuilder().setType(content.getType())
                .setResult(content.getResult()).setStatus(content.getStatus()).build().toByteArray());
        return msg;
    }

    /** A read report: the server ids (JSON array) of messages read in this chat. */
    public static MsgBean obtainUnReadMessages(String chatId, boolean isGroup, String keysJsonArray) {
        MsgBean msg = new MsgBean(0);
        msg.fp = getFpMsgId();
        msg.targetId = chatId;
        msg.chatType = isGroup ? 1 : 0;
        msg.messageType = TYPE_READ_REPORT;
        msg.content = keysJsonArray;
        return msg;
    }

    /**
     * A null path clears fileName. Otherwise only the last path segment is kept, so
     * "/sdcard/a/photo.jpg" gives "photo.jpg".
     */
    private void setLocalFile(String path) {
        localFilePath = path;
        fileName = path == null ? null : new java.io.File(path).getName();
    }

    /**
     * Gson returns null for null content and throws a RuntimeException on malformed JSON. Both
     * cases reach the caller as null, so every typed getter must be null-checked.
     */
    private <T> T parseContent(Class<T> type) {
        try {
            return GSON.fromJson(content, type);
        } catch (RuntimeException e) {
            return null;
        }
    }

    /**
     * Goes through TextMsgContent.from rather than parseContent, so the numbers in the @ users
     * come back as Integer, and an empty content gives null.
     */
    public TextMsgContent getTextMsgContent() {
        return TextMsgContent.from(content);
    }

    /**
     * Replaces the whole body, including any translation fields the content carries.
     */
    public void setTextMsgContent(TextMsgContent textMsgContent) {
        content = GSON.toJson(textMsgContent);
    }

    public SystemMsgContent getSystemMsgContent() {
        return parseContent(SystemMsgContent.class);
    }

    public StickersMsgContent getStickersMsgContent() {
        return parseContent(StickersMsgContent.class);
    }

    public RedPackMsgContent getRedPackMsgContent() {
        return parseContent(RedPackMsgContent.class);
    }

    public BackMsgContent getBackMsgContent() {
        return parseContent(BackMsgContent.class);
    }

    /**
     * Reads only content that was written by setContent(byte[]). JSON or other text fails in
     * Base64.decode (IllegalArgumentException) or in the protobuf parse, and gives null.
     */
    public GameStickersMsgContent getmGameStickersMsgContent() {
        if (content == null) {
            return null;
        }
        try {
            GameStickersMessage message = GameStickersMessage.parseFrom(Base64.decode(content, Base64.NO_WRAP));
            return GameStickersMsgContent.obtain(message.getType(), message.getResult(), message.getStatus());
        } catch (InvalidProtocolBufferException | IllegalArgumentException e) {
            return null;
        }
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    /**
     * NO_WRAP keeps the Base64 on one line with no newline. The decoder above uses the same flag.
     */
    public void setContent(byte[] protobufBytes) {
        this.content = Base64.encodeToString(protobufBytes, Base64.NO_WRAP);
    }

    @Override
    public boolean equals(Object o) {
        // Only fp counts, so two beans whose fp is null are equal.
        return o instanceof MsgBean && Objects.equals(fp, ((MsgBean) o).fp);
    }

    @Override
    public int hashCode() {
        // Consistent with equals: a null fp hashes to 0.
        return Objects.hashCode(fp);
    }

    /** Gson target of a text message's content. */
    public static class TxtContent {
        /**
         * Same field name as in TextMsgContent, so this reads just the text out of a text
         * message's JSON.
         */
        private String mContent;

        public String getmContent() {
            return mContent;
        }
    }

    public String getFp() {
        return fp;
    }

    public void setFp(String fp) {
        this.fp = fp;
    }

    public String getsMsgId() {
        return sMsgId;
    }

    public void setsMsgId(String sMsgId) {
        this.sMsgId = sMsgId;
    }

    public String getTargetId() {
        return targetId;
    }

    public void setTargetId(String targetId) {
        this.targetId = targetId;
    }

    public int getChatType() {
        return chatType;
    }

    public void setChatType(int chatType) {
        this.chatType = chatType;
    }

    public int getMessageType() {
        return messageType;
    }

    public void setMessageType(int messageType) {
        this.messageType = messageType;
    }

    public int getDisplayType() {
        return displayType;
    }

    public void setDisplayType(int displayType) {
        this.displayType = displayType;
    }

    public boolean isMeSend() {
        return isMeSend;
    }

    public void setMeSend(boolean isMeSend) {
        this.isMeSend = isMeSend;
    }

    public long getLocalSendTime() {
        return localSendTime;
    }

    public void setLocalSendTime(long localSendTime) {
        this.localSendTime = localSendTime;
    }

    public int getSendStatus() {
        return sendStatus;
    }

    public void setSendStatus(int sendStatus) {
        this.sendStatus = sendStatus;
    }

    public int getTranslateStatus() {
        return translateStatus;
    }

    public void setTranslateStatus(int translateStatus) {
        this.translateStatus = translateStatus;
    }

    public int getRealShowTranslateStatus() {
        return realShowTranslateStatus;
    }

    public void setRealShowTranslateStatus(int realShowTranslateStatus) {
        this.realShowTranslateStatus = realShowTranslateStatus;
    }

    public int getMsgStatus() {
        return msgStatus;
    }

    public void setMsgStatus(int msgStatus) {
        this.msgStatus = msgStatus;
    }

    public int getUploadFileStatus() {
        return uploadFileStatus;
    }

    public void setUploadFileStatus(int uploadFileStatus) {
        this.uploadFileStatus = uploadFileStatus;
    }

    public boolean isUpload() {
        return upload;
    }

    public void setUpload(boolean upload) {
        this.upload = upload;
    }

    public String getFilePath() {
        return filePath;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    public String getLocalFilePath() {
        return localFilePath;
    }

    public void setLocalFilePath(String localFilePath) {
        this.localFilePath = localFilePath;
    }

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public String getThumbPath() {
        return thumbPath;
    }

    public void setThumbPath(String thumbPath) {
        this.thumbPath = thumbPath;
    }

    public String getLocalFileThumbPath() {
        return localFileThumbPath;
    }

    public void setLocalFileThumbPath(String localFileThumbPath) {
        this.localFileThumbPath = localFileThumbPath;
    }

    public String getFileThumbName() {
        return fileThumbName;
    }

    public void setFileThumbName(String fileThumbName) {
        this.fileThumbName = fileThumbName;
    }

    public int getIsRead() {
        return isRead;
    }

    public void setIsRead(int isRead) {
        this.isRead = isRead;
    }

    public String getFromUid() {
        return fromUid;
    }

    public void setFromUid(String fromUid) {
        this.fromUid = fromUid;
    }

    public String getFromRealUid() {
        return fromRealUid;
    }

    public void setFromRealUid(String fromRealUid) {
        this.fromRealUid = fromRealUid;
    }

    public String getFromNickName() {
        return fromNickName;
    }

    public void setFromNickName(String fromNickName) {
        this.fromNickName = fromNickName;
    }

    public String getFromRealName() {
        return fromRealName;
    }

    public void setFromRealName(String fromRealName) {
        this.fromRealName = fromRealName;
    }

    public String getFromAvatar() {
        return fromAvatar;
    }

    public void setFromAvatar(String fromAvatar) {
        this.fromAvatar = fromAvatar;
    }

    public int getFromDisableStatus() {
        return fromDisableStatus;
    }

    public void setFromDisableStatus(int fromDisableStatus) {
        this.fromDisableStatus = fromDisableStatus;
    }

    public long getExpireTime() {
        return expireTime;
    }

    public void setExpireTime(long expireTime) {
        this.expireTime = expireTime;
    }

    public String getQuoteID() {
        return quoteID;
    }

    public void setQuoteID(String quoteID) {
        this.quoteID = quoteID;
    }

    public String getNoticeID() {
        return noticeID;
    }

    public void setNoticeID(String noticeID) {
        this.noticeID = noticeID;
    }

    public long getSendReadCount() {
        return sendReadCount;
    }

    public void setSendReadCount(long sendReadCount) {
        this.sendReadCount = sendReadCount;
    }

    public long getSendTotalCount() {
        return sendTotalCount;
    }

    public void setSendTotalCount(long sendTotalCount) {
        this.sendTotalCount = sendTotalCount;
    }

    public String getRoleName() {
        return roleName;
    }

    public void setRoleName(String roleName) {
        this.roleName = roleName;
    }

    public String getRoleNameEn() {
        return roleNameEn;
    }

    public void setRoleNameEn(String roleNameEn) {
        this.roleNameEn = roleNameEn;
    }

    public String getHeadWearUrl() {
        return headWearUrl;
    }

    public void setHeadWearUrl(String headWearUrl) {
        this.headWearUrl = headWearUrl;
    }

    public int getMessage_mode() {
        return message_mode;
    }

    public void setMessage_mode(int message_mode) {
        this.message_mode = message_mode;
    }

    public void setActivityScore(Long activityScore) {
        this.activityScore = activityScore;
    }

    public void setDailyScore(Long dailyScore) {
        this.dailyScore = dailyScore;
    }

    public int getGroupMemberRole() {
        return groupMemberRole;
    }

    public void setGroupMemberRole(int groupMemberRole) {
        this.groupMemberRole = groupMemberRole;
    }

    public boolean isPlay() {
        return play;
    }

    public void setPlay(boolean play) {
        this.play = play;
    }

    public long getProgress() {
        return progress;
    }

    public void setProgress(long progress) {
        this.progress = progress;
    }
}
