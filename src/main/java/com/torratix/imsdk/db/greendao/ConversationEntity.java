/*
 * Plain mutable holder for one conversation-list row: identity, display text and list state. Each
 * field has a getter and setter that store and return it with no validation or defaulting, so
 * unset ints read 0, booleans false and strings null.
 */
package com.torratix.imsdk.db.greendao;

/**
 * A conversation of the signed-in user: peerUid is the chat id (peer uid or group id). Dialog
 * type 0 single, 1 group, 5 the group-application notices.
 */
public class ConversationEntity {

    private String peerUid;
    /**
     * The setter stores any int, so a value outside 0, 1 and 5 is kept as is and only readers
     * decide what it means.
     */
    private int dialogType;
    private String chatName;
    private String chatAvatar;
    /**
     * There is no floor or cap, so setUnreadCount accepts any int, negatives included.
     */
    private int unreadCount;
    private boolean msgTop;
    private String lastContent;
    private long updateTime;

    public String getPeerUid() {
        return peerUid;
    }

    public void setPeerUid(String peerUid) {
        this.peerUid = peerUid;
    }

    public int getDialogType() {
        return dialogType;
    }

    public void setDialogType(int dialogType) {
        this.dialogType = dialogType;
    }

    public String getChatName() {
        return chatName;
    }

    public void setChatName(String chatName) {
        this.chatName = chatName;
    }

    public String getChatAvatar() {
        return chatAvatar;
    }

    public void setChatAvatar(String chatAvatar) {
        this.chatAvatar = chatAvatar;
    }

    public int getUnreadCount() {
        return unreadCount;
    }

    public void setUnreadCount(int unreadCount) {
        this.unreadCount = unreadCount;
    }

    public boolean isMsgTop() {
        return msgTop;
    }

    public void setMsgTop(boolean msgTop) {
        this.msgTop = msgTop;
    }

    public String getLastContent() {
        return lastContent;
    }

    public void setLastContent(String lastContent) {
        this.lastContent = lastContent;
    }

    public long getUpdateTime() {
        return updateTime;
    }

    public void setUpdateTime(long updateTime) {
        this.updateTime = updateTime;
    }
}
