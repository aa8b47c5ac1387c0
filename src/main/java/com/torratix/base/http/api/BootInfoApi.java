package com.torratix.base.http.api;

/** The server's configuration for a user (reply: BootInfo); its parameter is the user id, as for UserInfoApi. */
public class BootInfoApi extends UserInfoApi {

    @Override
    public String getApi() {
        return "/user/boot";
    }
}
