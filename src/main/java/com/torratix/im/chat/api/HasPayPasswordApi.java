package com.torratix.im.chat.api;

import unnamed.RequestApi;

/** Whether the user has set a payment password (needed for red packets). */
public class HasPayPasswordApi implements RequestApi {
    private final String userUid;

    public HasPayPasswordApi(String userUid) {
        this.userUid = userUid;
    }

    @Override
    public String getApi() {
        return "/pay/password/has";
    }
}
