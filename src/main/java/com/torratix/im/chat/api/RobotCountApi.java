package com.torratix.im.chat.api;

import unnamed.RequestApi;

/** Number of robots in a group, answered as text. */
public final class RobotCountApi implements RequestApi {
    private String groupId;

    @Override
    public String getApi() {
        return "/group/robot/count";
    }

    public RobotCountApi setGroupId(String groupId) {
        this.groupId = groupId;
        return this;
    }
}
