/*
 * Request for a user's profile by user id, with UserInfo as its reply shape. BootInfoApi extends
 * this class and reuses setUserUid, changing only the path.
 */
package com.torratix.base.http.api;

import unnamed.RequestApi;

/** The signed-in user's profile. */
public class UserInfoApi implements RequestApi {

    private String userUid;

    @Override
    public String getApi() {
        return "/user/info";
    }

    public UserInfoApi setUserUid(String userUid) {
        this.userUid = userUid;
        return this;
    }

    /**
     * The reply shape of UserInfoApi. The constructor sets only the uid, so nickname and avatar
     * are null unless filled from a reply.
     */
    public static class UserInfo {
        private String userUid;
        private String nickname;
        private String avatar;

        public UserInfo(String userUid) {
            this.userUid = userUid;
        }

        public String getUserUid() {
            return userUid;
        }

        public String getNickname() {
            return nickname;
        }

        public String getAvatar() {
            return avatar;
        }
    }
}
