package com.torratix.imsdk.netty.model;

/** Body of a red-packet message (type 14). */
public class RedPackMsgContent {

    private String redId;

    public String getRedId() {
        return redId;
    }
}
