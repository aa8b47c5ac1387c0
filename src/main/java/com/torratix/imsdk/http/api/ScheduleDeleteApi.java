package com.torratix.imsdk.http.api;

import unnamed.RequestApi;

/**
 * Sets a chat's schedule delete (days 1, 7, 30; 0 turns it off) or, with days null, reads it.
 * Replies a Result; the server tells the chat's members with notices 232 and 2321.
 */
public class ScheduleDeleteApi implements RequestApi {
    private final String userUid;
    private final String chatId;
    private final boolean group;
    private final Integer days;

    public ScheduleDeleteApi(String userUid, String chatId, boolean group, Integer days) {
        this.userUid = userUid;
        this.chatId = chatId;
        this.group = group;
        this.days = days;
    }

    @Override
    public String getApi() {
        return days == null ? "/chat/schedule-delete/get" : "/chat/schedule-delete/set";
    }

    /** -1 and -1 when the chat has no schedule. */
    public static class Result {
        private long deleteStartTime;
        private long deleteDuration;

        public long getDeleteStartTime() {
            return deleteStartTime;
        }

        public long getDeleteDuration() {
            return deleteDuration;
        }
    }
}
