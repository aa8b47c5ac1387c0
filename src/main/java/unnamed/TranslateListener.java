package unnamed;

import com.torratix.imsdk.netty.model.MsgBean;

/** Hears TranslateCacheManager's results for chat messages. */
public interface TranslateListener {
    void onTranslated(MsgBean msg);

    /**
     * When a received text starts translating, TranslateCacheManager passes the message's send
     * status and translate status 1.
     */
    void onStatusChanged(MsgBean msg, int status, int translateStatus);

    void onSendTranslateFailed(MsgBean msg, int status, int errorCode);

    void onReceiveTranslateFailed(MsgBean msg, int errorCode);
}
