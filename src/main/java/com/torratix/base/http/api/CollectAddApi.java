package com.torratix.base.http.api;

import unnamed.RequestApi;

/** Adds a message (by server id) to the user's collection; replies true when added. */
public class CollectAddApi implements RequestApi {
    private String userUid;
    private String smsgId;
    private String chatType;

    @Override
    public String getApi() {
        return "/collect/add";
    }

    public CollectAddApi setUserUid(String userUid) {
        this.userUid = userUid;
        return this;
    }

    public CollectAddApi setSmsgId(String smsgId) {
        this.smsgId = smsgId;
        return this;
    }

    /** "GROUP_CHAT" or "SINGLE_CHAT". */
    public CollectAddApi setChatType(String chatType) {
        this.chatType = chatType;
        return this;
    }
}
