package com.torratix.im.chat.api;

import java.util.List;

import unnamed.RequestApi;

/**
 * The group requests of the screens group settings opens: path is one of /group/info, /group/top,
 * /group/mute, /group/nickname, /group/rename, /group/manage (key), /group/notice/list,
 * /group/notice/post, /group/robot/list, /group/qrcode, /group/quit, /group/transfer,
 * /group/member/remove and /group/member/invite (uids), /complaint; value is the new setting.
 */
public final class GroupApi implements RequestApi {
    private final transient String path;
    private String groupId;
    private String userUid;
    private String key;
    private Object value;
    private List<String> uids;

    public GroupApi(String path, String groupId, String userUid) {
        this.path = path;
        this.groupId = groupId;
        this.userUid = userUid;
    }

    @Override
    public String getApi() {
        return path;
    }

    public GroupApi setKey(String key) {
        this.key = key;
        return this;
    }

    public GroupApi setValue(Object value) {
        this.value = value;
        return this;
    }

    public GroupApi setUids(List<String> uids) {
        this.uids = uids;
        return this;
    }
}
