package com.torratix.im.chat.api;

import unnamed.RequestApi;

/** The server's stickers whose key contains keyword, or those of the package holding the sticker stickersKey; null matches all. */
public class StickersListApi implements RequestApi {
    private final String keyword;
    private final String stickersKey;

    public StickersListApi(String keyword, String stickersKey) {
        this.keyword = keyword;
        this.stickersKey = stickersKey;
    }

    @Override
    public String getApi() {
        return "/stickers/list";
    }
}
