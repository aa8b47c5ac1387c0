package unnamed;

import com.torratix.imsdk.netty.model.MsgBean;

/** A chat's incoming messages, on the main thread; toId is the message's target (peer or group). */
public interface ChatMessageReceiver {
    void onMessageReceived(MsgBean message, String toId);
}
