package com.torratix.imsdk.netty.model;

import java.util.List;

/** Body of a merge-forward message (type 18): a title and the forwarded messages. */
public class MergeForwardMessage {

    private String title;
    private List<MsgBean> msgBeans;

    public MergeForwardMessage(String title, List<MsgBean> msgBeans) {
        this.title = title;
        this.msgBeans = msgBeans;
    }

    public String getTitle() {
        return title;
    }

    public List<MsgBean> getMsgBeans() {
        return msgBeans;
    }
}
