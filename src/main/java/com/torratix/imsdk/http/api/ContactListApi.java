package com.torratix.imsdk.http.api;

import unnamed.RequestApi;

/** The user's contacts, each as a single-chat entry (peerUid, dialogType 0, chatName = remark or nickname). */
public class ContactListApi implements RequestApi {
    private final String userUid;

    public ContactListApi(String userUid) {
        this.userUid = userUid;
    }

    @Override
    public String getApi() {
        return "/contact/list";
    }
}
