/*
 * One request to "/chat/link/delete". Every field is final and set once in the constructor, so
 * each instance stands for a single deletion; getApi returns only the path.
 */
package com.torratix.imsdk.http.api;

import unnamed.RequestApi;

/** Removes a link from a chat; replies the removed ChatLinkDTO. */
public class ChatLinkDeleteApi implements RequestApi {
    private final String userUid;
    private final String chatId;
    private final boolean group;
    private final String tagId;

    public ChatLinkDeleteApi(String userUid, String chatId, boolean group, String tagId) {
        this.userUid = userUid;
        this.chatId = chatId;
        this.group = group;
        this.tagId = tagId;
    }

    @Override
    public String getApi() {
        return "/chat/link/delete";
    }
}
