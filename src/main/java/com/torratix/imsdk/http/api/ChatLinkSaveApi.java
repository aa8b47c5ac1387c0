package com.torratix.imsdk.http.api;

import unnamed.RequestApi;

/** Adds a link to a chat (no tagId) or changes one; replies the saved ChatLinkDTO. */
public class ChatLinkSaveApi implements RequestApi {
    private final String userUid;
    private final String chatId;
    private final boolean group;
    private final String tagId;
    private final String tagName;
    private final String tagUrl;

    public ChatLinkSaveApi(String userUid, String chatId, boolean group, String tagId, String tagName, String tagUrl) {
        this.userUid = userUid;
        this.chatId = chatId;
        this.group = group;
        this.tagId = tagId;
        this.tagName = tagName;
        this.tagUrl = tagUrl;
    }

    @Override
    public String getApi() {
        return "/chat/link/save";
    }
}
