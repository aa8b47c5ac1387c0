package com.torratix.base.http.api;

import unnamed.RequestApi;

/** Whether the user may do something, e.g. "UPIMAGEVIDEOFILE" or "UPFILE"; replies true or false. */
public class GetUserAuthorityApi implements RequestApi {
    private String userUid;
    private String authorityType;

    @Override
    public String getApi() {
        return "/user/authority";
    }

    public GetUserAuthorityApi setUserUid(String userUid) {
        this.userUid = userUid;
        return this;
    }

    public GetUserAuthorityApi setAuthorityType(String authorityType) {
        this.authorityType = authorityType;
        return this;
    }
}
