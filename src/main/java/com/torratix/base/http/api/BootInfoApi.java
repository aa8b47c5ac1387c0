package com.torratix.base.http.api;

import unnamed.RequestApi;

/** The server's configuration for the signed-in user (reply: BootInfo). */
public class BootInfoApi implements RequestApi {

    private String userUid;

    @Override
    public String getApi() {
        return "/user/boot";
    }

    public BootInfoApi setUserUid(String userUid) {
        this.userUid = userUid;
        return this;
    }
}
