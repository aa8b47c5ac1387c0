package com.torratix.base.http.api;

import unnamed.RequestApi;

/** The messages the user has collected (CollectAddApi). */
public class CollectListApi implements RequestApi {
    private final String userUid;

    public CollectListApi(String userUid) {
        this.userUid = userUid;
    }

    @Override
    public String getApi() {
        return "/collect/list";
    }
}
