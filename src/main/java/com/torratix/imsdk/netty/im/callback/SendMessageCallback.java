package com.torratix.imsdk.netty.im.callback;

import com.torratix.imsdk.netty.model.MsgBean;

/** A chat's outgoing messages: stored and shown (onAttached), then acked or failed; main thread. */
public interface SendMessageCallback {
    void onError(MsgBean message, Throwable e);

    void onAttached(MsgBean message);

    void onSuccess(MsgBean message);
}
