/*
 * Builds the paged request for join requests at /group/apply/list. Each setter stores one field
 * and returns this, so a request is built in one chain.
 */
package com.torratix.im.chat.api;

import unnamed.RequestApi;

/** Join requests of the groups the user manages; beStatus true asks for the handled ones. */
public final class GroupApplyListByUserIdApi implements RequestApi {
    private String userUid;
    /**
     * A boolean here, while the records in the reply carry beStatus as 0, 1 or 2.
     */
    private boolean beStatus;
    private String groupId;
    /**
     * The page to fetch, together with pageSize; both stay 0 unless set.
     */
    private int pageNumber;
    private int pageSize;

    @Override
    public String getApi() {
        return "/group/apply/list";
    }

    public GroupApplyListByUserIdApi setUserUid(String userUid) {
        this.userUid = userUid;
        return this;
    }

    public GroupApplyListByUserIdApi setBeStatus(boolean beStatus) {
        this.beStatus = beStatus;
        return this;
    }

    public GroupApplyListByUserIdApi setGroupId(String groupId) {
        this.groupId = groupId;
        return this;
    }

    public GroupApplyListByUserIdApi setPageNumber(int pageNumber) {
        this.pageNumber = pageNumber;
        return this;
    }

    public GroupApplyListByUserIdApi setPageSize(int pageSize) {
        this.pageSize = pageSize;
        return this;
    }
}
