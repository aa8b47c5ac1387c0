package com.torratix.imsdk.netty.model;

/** Body of a voice message: the recorded file. */
public class VoiceMsgContent {

    private String path;

    public static VoiceMsgContent obtain(String path) {
        VoiceMsgContent content = new VoiceMsgContent();
        content.path = path;
        return content;
    }

    public String getPath() {
        return path;
    }
}
