package com.torratix.imsdk.netty.model;

/** Body of a system notice (type 100): its text and an extra value read per display type. */
public class SystemMsgContent {

    private String content;
    private String extra;

    public String getContent() {
        return content;
    }

    public String getExtra() {
        return extra;
    }
}
