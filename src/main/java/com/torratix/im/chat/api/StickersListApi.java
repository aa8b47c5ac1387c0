package com.torratix.im.chat.api;

import unnamed.RequestApi;

/** The server's stickers whose key contains keyword, or those of one package; null matches all. */
public class StickersListApi implements RequestApi {
    private final String keyword;
    private final String packageId;

    public StickersListApi(String keyword, String packageId) {
        this.keyword = keyword;
        this.packageId = packageId;
    }

    @Override
    public String getApi() {
        return "/stickers/list";
    }
}
