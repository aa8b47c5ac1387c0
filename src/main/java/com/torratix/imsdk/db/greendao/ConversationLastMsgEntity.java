package com.torratix.imsdk.db.greendao;

/**
 * The cached last message of a conversation (as the server reports it), used to show a chat
 * whose messages are not stored locally yet.
 */
public class ConversationLastMsgEntity {

    private String fp;
    private String sMsgId;
    private int displayType;
    private boolean isMeSend;
    private long localSendTime;
    private int sendStatus;
    private String roleName;
    private String roleNameEn;
    private String headWearUrl;
    private String content;
    private int messageType;
    private int message_mode;
    private int uploadFileStatus;
    private boolean upload;
    private String filePath;
    private String localFilePath;
    private String fileName;
    private String thumbPath;
    private String localFileThumbPath;
    private String fileThumbName;
    private int isRead;
    private int msgStatus;
    private String fromNickName;
    private int fromDisableStatus;
    private String fromRealName;
    private String fromAvatar;
    private String fromUid;
    private long expireTime;
    private String quoteID;
    private String noticeID;
    private String fromRealUid;
    private long sendReadCount;
    private long sendTotalCount;
    private int translateStatus;

    public String getFp() {
        return fp;
    }

    public String getsMsgId() {
        return sMsgId;
    }

    public int getDisplayType() {
        return displayType;
    }

    public boolean getIsMeSend() {
        return isMeSend;
    }

    public long getLocalSendTime() {
        return localSendTime;
    }

    public int getSendStatus() {
        return sendStatus;
    }

    public String getRoleName() {
        return roleName;
    }

    public String getRoleNameEn() {
        return roleNameEn;
    }

    public String getHeadWearUrl() {
        return headWearUrl;
    }

    public String getContent() {
        return content;
    }

    public int getMessageType() {
        return messageType;
    }

    public int getMessage_mode() {
        return message_mode;
    }

    public int getUploadFileStatus() {
        return uploadFileStatus;
    }

    public boolean isUpload() {
        return upload;
    }

    public String getFilePath() {
        return filePath;
    }

    public String getLocalFilePath() {
        return localFilePath;
    }

    public String getFileName() {
        return fileName;
    }

    public String getThumbPath() {
        return thumbPath;
    }

    public String getLocalFileThumbPath() {
        return localFileThumbPath;
    }

    public String getFileThumbName() {
        return fileThumbName;
    }

    public int getIsRead() {
        return isRead;
    }

    public int getMsgStatus() {
        return msgStatus;
    }

    public String getFromNickName() {
        return fromNickName;
    }

    public int getFromDisableStatus() {
        return fromDisableStatus;
    }

    public String getFromRealName() {
        return fromRealName;
    }

    public String getFromAvatar() {
        return fromAvatar;
    }

    public String getFromUid() {
        return fromUid;
    }

    public long getExpireTime() {
        return expireTime;
    }

    public String getQuoteID() {
        return quoteID;
    }

    public String getNoticeID() {
        return noticeID;
    }

    public String getFromRealUid() {
        return fromRealUid;
    }

    public long getSendReadCount() {
        return sendReadCount;
    }

    public long getSendTotalCount() {
        return sendTotalCount;
    }

    public int getTranslateStatus() {
        return translateStatus;
    }
}
