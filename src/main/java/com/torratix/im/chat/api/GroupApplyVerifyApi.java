/*
 * Builds the answer to one or more join requests at /group/apply/verify. One status and one
 * verifying user apply to every request in memreqParams, and each reply object reports one
 * request.
 */
package com.torratix.im.chat.api;

import java.util.List;

import unnamed.RequestApi;

/** Agrees to or refuses join requests; the reply holds one object per request. */
public final class GroupApplyVerifyApi implements RequestApi {
    /**
     * One flag covers the whole batch, so agreeing to some requests and refusing others takes two
     * requests.
     */
    private boolean verfiyStatus;
    private String verfiyUserId;
    private List<MemReq> memreqParams;

    @Override
    public String getApi() {
        return "/group/apply/verify";
    }

    public GroupApplyVerifyApi setVerfiyStatus(boolean verfiyStatus) {
        this.verfiyStatus = verfiyStatus;
        return this;
    }

    public GroupApplyVerifyApi setVerfiyUserId(String verfiyUserId) {
        this.verfiyUserId = verfiyUserId;
        return this;
    }

    public GroupApplyVerifyApi setMemreqParams(List<MemReq> memreqParams) {
        this.memreqParams = memreqParams;
        return this;
    }

    /**
     * Built from a RecordsBean's groupId and memreqUuid; both fields are final and have no
     * getters.
     */
    public static class MemReq {
        private final String groupId;
        private final String memreqUuid;

        public MemReq(String groupId, String memreqUuid) {
            this.groupId = groupId;
            this.memreqUuid = memreqUuid;
        }
    }

    public static class Result {
        /**
         * A string here, unlike the int beStatus of GroupApplyListApi's records.
         */
        private String beStatus;
        private String memreqUuid;
        /**
         * The outcome for a single request, matched to it by memreqUuid.
         */
        private boolean result;

        public String getBeStatus() {
            return beStatus;
        }

        public void setBeStatus(String beStatus) {
            this.beStatus = beStatus;
        }

        public String getMemreqUuid() {
            return memreqUuid;
        }

        public void setMemreqUuid(String memreqUuid) {
            this.memreqUuid = memreqUuid;
        }

        public boolean isResult() {
            return result;
        }

        public void setResult(boolean result) {
            this.result = result;
        }
    }
}
