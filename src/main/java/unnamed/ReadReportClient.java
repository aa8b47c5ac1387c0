/*
 * Sends one "read" frame over the IM connection per report message, naming the chat and the read
 * keys, and ignores the reply.
 */
package unnamed;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.torratix.imsdk.netty.model.MsgBean;

/** Tells the server which received messages were read (MsgBean.obtainUnReadMessages). */
public final class ReadReportClient {

    private static final ReadReportClient INSTANCE = new ReadReportClient();

    public static ReadReportClient getInstance() {
        return INSTANCE;
    }

    public void report(MsgBean report) {
        JsonObject frame = new JsonObject();
        frame.addProperty("cmd", "read");
        frame.addProperty("chatId", report.getTargetId());
        // The report's content must be JSON text; it is parsed and embedded as the keys value, not
        // as a string.
        frame.add("keys", JsonParser.parseString(report.getContent()));
        ImClientManager.getInstance().request(frame, reply -> { });
    }
}
