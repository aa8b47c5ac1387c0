package com.torratix.imsdk.netty.im.callback;

/** The IM connection's state changes, on the main thread. */
public interface ImClientConnectStatusCallback {
    void onConnecting();

    void onConnectFailed();

    void onConnected();
}
