/*
 * Drives the IM socket client end to end. Before each test, the HTTP layer is pointed at a fresh
 * StubServer, a connect-status callback is registered, and the app connects. A second client, user
 * 10002, then logs in over a raw socket, and setup waits for "connected". That peer speaks
 * newline-terminated JSON frames: peerSend writes one, and peerRead discards frames until one with
 * the wanted cmd arrives. The tests cover a sent message being acked, pushed to the peer and
 * read-receipted; a peer message being stored, delivered and then recalled; and a message stamped
 * an hour early being rejected.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static unnamed.HttpRequestTest.await;

import androidx.test.core.app.ApplicationProvider;

import com.blankj.utilcode.util.Utils;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.torratix.imsdk.netty.exception.TimeErrorException;
import com.torratix.imsdk.netty.im.callback.ImClientConnectStatusCallback;
import com.torratix.imsdk.netty.im.callback.SendMessageCallback;
import com.torratix.imsdk.netty.model.MsgBean;
import com.torratix.imsdk.netty.model.TextMsgContent;
import com.torratix.stub.server.StubServer;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The app's connection (user 10001) and a second client (10002) speaking the protocol by hand. */
@RunWith(RobolectricTestRunner.class)
public class ImClientManagerTest {

    private StubServer server;
    private Socket peer;
    private BufferedReader peerIn;
    /**
     * Markers written by the callbacks ("connected", "attached", "error ...") and polled by await.
     * The list is an instance field, so each test starts with an empty one.
     */
    private final List<String> events = new ArrayList<>();

    @Before
    public void connect() throws Exception {
        Utils.init(ApplicationProvider.getApplicationContext());
        AppSession.getInstance().init(ApplicationProvider.getApplicationContext());
        server = StubServer.start(0, 0);
        System.setProperty("im.http.port", String.valueOf(server.httpPort()));
        // The callback is registered before connect() so that onConnected cannot fire unseen.
        ImClientManager.getInstance().addConnectStatusCallback(new ImClientConnectStatusCallback() {
            @Override
            public void onConnecting() {
            }

            @Override
            public void onConnectFailed() {
            }

            @Override
            public void onConnected() {
                events.add("connected");
            }
        });
        ImClientManager.getInstance().connect();
        peer = new Socket("127.0.0.1", server.tcpPort());
        peerIn = new BufferedReader(new InputStreamReader(peer.getInputStream(), StandardCharsets.UTF_8));
        // The peer logs in as 10002 with seq 1, and the reply must carry code 200 before the test
        // goes on.
        peerSend("{\"cmd\":\"login\",\"seq\":1,\"uid\":\"10002\"}");
        assertEquals(200, peerRead("reply").get("code").getAsInt());
        await(() -> events.contains("connected"));
    }

    @After
    public void disconnect() throws Exception {
        ImClientManager.getInstance().disconnect();
        peer.close();
        server.stop();
    }

    private void peerSend(String line) throws Exception {
        OutputStream out = peer.getOutputStream();
        // The newline is the frame delimiter; without it the server would not see the end of the
        // frame.
        out.write((line + "\n").getBytes(StandardCharsets.UTF_8));
        out.flush();
    }

    private JsonObject peerRead(String cmd) throws Exception {
        // The 5 s read timeout makes a missing frame fail with a socket timeout instead of hanging
        // the test.
        peer.setSoTimeout(5000);
        while (true) {
            // Frames with another cmd are thrown away, so a later peerRead cannot see them.
            JsonObject frame = JsonParser.parseString(peerIn.readLine()).getAsJsonObject();
            if (frame.get("cmd").getAsString().equals(cmd)) return frame;
        }
    }

    @Test
    public void aSentMessageIsAckedAndReachesThePeerAndItsReadReceiptComesBack() throws Exception {
        List<MsgBean> sent = new ArrayList<>();
        ImClientManager.getInstance().registerSendMessageCallback("10002", new SendMessageCallback() {
            @Override
            public void onError(MsgBean message, Throwable e) {
                events.add("error " + e);
            }

            @Override
            public void onAttached(MsgBean message) {
                events.add("attached");
            }

            @Override
            public void onSuccess(MsgBean message) {
                sent.add(message);
            }
        });
        List<String> reads = new ArrayList<>();
        // Each receipt is flattened to "fp targetId status readCount/totalCount" so that one
        // string comparison checks it.
        AppSession.getInstance().setReadStatusListener((fp, targetId, status, readCount, totalCount) ->
                reads.add(fp + " " + targetId + " " + status + " " + readCount + "/" + totalCount));
        MsgBean msg = MsgBean.obtainTextMsg("10002", 0, TextMsgContent.obtain("Hello Bella", null));
        AppSession.getInstance().sendMessage(msg);
        // onSuccess is the signal that the server acked the message. The assertions after it
        // expect the ack to have set sMsgId and a send status of 2.
        await(() -> !sent.isEmpty());

        assertTrue(events.contains("attached"));
        String sMsgId = sent.get(0).getsMsgId();
        assertNotNull(sMsgId);
        assertEquals(2, sent.get(0).getSendStatus());
        // The peer must receive the same message as a push, carrying the app's fp, the server's
        // sMsgId and the sender 10001.
        JsonObject pushed = peerRead("push").getAsJsonObject("msg");
        assertEquals(msg.getFp(), pushed.get("fp").getAsString());
        assertEquals(sMsgId, pushed.get("sMsgId").getAsString());
        assertEquals("10001", pushed.get("fromUid").getAsString());

        // The read key joins the server id, the sender uid 10001 and the fp with underscores. The
        // test expects the app to report one reader out of one and to store status 4 for that
        // message.
        peerSend("{\"cmd\":\"read\",\"seq\":2,\"keys\":[\"" + sMsgId + "_10001_" + msg.getFp() + "\"]}");
        await(() -> !reads.isEmpty());
        assertEquals(msg.getFp() + " 10002 4 1/1", reads.get(0));
        assertEquals(4, AppSession.getInstance().findMessage("10002", msg.getFp()).getSendStatus());
    }

    @Test
    public void aPushedMessageIsStoredAndReachesTheChatsReceiverAndARecallRemovesIt() throws Exception {
        List<MsgBean> received = new ArrayList<>();
        AppSession.getInstance().addMessageReceiver("10002", (message, toId) -> received.add(message));
        // The content field is itself a JSON string holding mContent, which is why the quotes are
        // escaped twice.
        peerSend("{\"cmd\":\"send\",\"seq\":2,\"msg\":{\"fp\":\"peer-fp\",\"targetId\":\"10001\",\"chatType\":0,"
                + "\"messageType\":0,\"content\":\"{\\\"mContent\\\":\\\"Hi Alex\\\"}\"}}");
        // The server's reply to the peer gives the sMsgId that the app should store the message
        // under.
        String sMsgId = peerRead("reply").get("sMsgId").getAsString();
        await(() -> !received.isEmpty());

        assertFalse(received.get(0).isMeSend());
        assertEquals("Hi Alex", received.get(0).getTextMsgContent().getContent());
        assertNotNull(AppSession.getInstance().findMessage("10002", sMsgId));
        assertEquals(1, ConversationManager.getInstance().getConversation("10002").getUnreadCount());

        peerSend("{\"cmd\":\"recall\",\"seq\":3,\"sMsgId\":\"" + sMsgId + "\"}");
        // The recall reaches the same receiver as a second message, of type 8, whose back content
        // names the recalled sMsgId.
        await(() -> received.size() == 2);
        assertEquals(8, received.get(1).getMessageType());
        assertEquals(sMsgId, received.get(1).getBackMsgContent().getsMsgId());
        assertEquals(null, AppSession.getInstance().findMessage("10002", "peer-fp"));
    }

    @Test
    public void aMessageFromAClockFarOffTheServersFailsWithTimeErrorException() throws Exception {
        List<Throwable> errors = new ArrayList<>();
        // This test uses chat 10003 and its own callback, so it shares nothing with the 10002
        // tests.
        ImClientManager.getInstance().registerSendMessageCallback("10003", new SendMessageCallback() {
            @Override
            public void onError(MsgBean message, Throwable e) {
                errors.add(e);
            }

            @Override
            public void onAttached(MsgBean message) {
            }

            @Override
            public void onSuccess(MsgBean message) {
            }
        });
        MsgBean msg = MsgBean.obtainTextMsg("10003", 0, TextMsgContent.obtain("late", null));
        // Stamps the message 3,600,000 ms (one hour) behind ServerTime.now(). The test expects
        // this to end in TimeErrorException and a stored send status of -1.
        msg.setLocalSendTime(ServerTime.now() - 3600_000L);
        AppSession.getInstance().sendMessage(msg);
        await(() -> !errors.isEmpty());

        assertTrue(errors.get(0) instanceof TimeErrorException);
        assertEquals(-1, AppSession.getInstance().findMessage("10003", msg.getFp()).getSendStatus());
    }
}
