package unnamed;

import com.torratix.imsdk.netty.model.MsgBean;

/** A message's send status changed (-1 failed, 1 sending, 2 sent, 4 read). */
public interface SendStatusListener {
    void onSendStatusChanged(MsgBean msg, int status);
}
