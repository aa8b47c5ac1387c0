package com.torratix.imsdk.netty.model;

/** Body of a recall notice (type 8): the server id of the recalled message, and whether the notice shows. */
public class BackMsgContent {

    private String sMsgId;
    private boolean show;

    public BackMsgContent(String sMsgId, boolean show) {
        this.sMsgId = sMsgId;
        this.show = show;
    }

    public String getsMsgId() {
        return sMsgId;
    }

    public boolean isShow() {
        return show;
    }
}
