/*
 * Holds a group's state for the signed-in user, filled from outside since there is no constructor
 * logic. Only msgTop and msgNoPromt have setters, so they are the only fields code can change
 * after an instance is built; every other getter returns whatever was stored, null included.
 */
package com.torratix.imsdk.db.greendao;

import com.torratix.imsdk.netty.model.GroupMember;

import java.util.List;

/** A group as the signed-in user sees it: its profile, the user's role and switches, members. */
public class GroupEntity {

    private String groupId;
    private String groupName;
    private String groupAvatar;
    private String nicknameInGroup;
    /**
     * memberCount is its own field and is not derived from groupMemberList, so the two can differ.
     */
    private int memberCount;
    /** 0 member, 1 admin, 2 owner. */
    private int userGroupRole;
    private boolean msgTop;
    private boolean msgNoPromt;
    private boolean isShowHistory;
    private boolean closeSearchUser;
    private boolean showQrCode;
    private boolean needVerify;
    private boolean netCall;
    private boolean messageInform;
    private boolean privateChat;
    private boolean activeEnabled;
    /**
     * getGroupNotice returns the field unchanged, null if none was set, so callers reading its
     * content must check it first.
     */
    private GroupNotice groupNotice;
    /**
     * The getter returns this same list object, not a copy, so a caller's changes to it alter this
     * entity.
     */
    private List<GroupMember> groupMemberList;

    public String getGroupId() {
        return groupId;
    }

    public String getGroupName() {
        return groupName;
    }

    public String getGroupAvatar() {
        return groupAvatar;
    }

    public String getNicknameInGroup() {
        return nicknameInGroup;
    }

    public int getMemberCount() {
        return memberCount;
    }

    public int getUserGroupRole() {
        return userGroupRole;
    }

    public boolean getMsgTop() {
        return msgTop;
    }

    public void setMsgTop(boolean msgTop) {
        this.msgTop = msgTop;
    }

    public boolean getMsgNoPromt() {
        return msgNoPromt;
    }

    public void setMsgNoPromt(boolean msgNoPromt) {
        this.msgNoPromt = msgNoPromt;
    }

    public boolean getIsShowHistory() {
        return isShowHistory;
    }

    public boolean getCloseSearchUser() {
        return closeSearchUser;
    }

    public boolean isShowQrCode() {
        return showQrCode;
    }

    public boolean isNeedVerify() {
        return needVerify;
    }

    public boolean isNetCall() {
        return netCall;
    }

    public boolean isMessageInform() {
        return messageInform;
    }

    public boolean isPrivateChat() {
        return privateChat;
    }

    public boolean isActiveEnabled() {
        return activeEnabled;
    }

    public GroupNotice getGroupNotice() {
        return groupNotice;
    }

    public List<GroupMember> getGroupMemberList() {
        return groupMemberList;
    }

    /**
     * Exposes only the notice text, read-only.
     */
    public static class GroupNotice {
        private String content;

        public String getContent() {
            return content;
        }
    }
}
