package com.torratix.imsdk.netty.im.callback;

import com.torratix.imsdk.netty.model.MsgBean;

/** A chat's outgoing image, video, voice and file messages (types 1, 2, 4, 5); main thread. */
public interface SendMediaMessageCallback {
    void onAttached(MsgBean message, boolean needDisplay);

    void onCanceled(MsgBean msgBean);

    void onError(MsgBean message, Throwable e);

    void onProgress(MsgBean message, long total, long progress);

    void onSuccess(MsgBean message);
}
