package unnamed;

import com.torratix.imsdk.netty.model.MsgBean;

/** A marked message is one received and not yet read. */
public class MessageMarkChecker {

    public static boolean isMarked(MsgBean msg) {
        return !msg.isMeSend() && msg.getIsRead() != 1;
    }
}
