package unnamed;

import com.torratix.imsdk.netty.model.MsgBean;

import java.util.List;

/** Results of AppSession.loadMessages, on the main thread. */
public interface MessageLoadCallback {

    /** The whole shown window again (a reload), and the number of stored messages of the chat. */
    void onMessagesLoaded(List<MsgBean> list, int count);

    /** A page of older messages, oldest first; the first page when isFirstLoad. */
    void onHistoryLoaded(List<MsgBean> list, boolean isFirstLoad);

    void onLoadStart();
}
