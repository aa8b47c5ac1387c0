/*
 * Keeps one TCP connection to the IM server. connect() starts a thread whose run loop fetches the
 * server address from ConnectConfigManager, opens a socket, logs in through request(), and then
 * blocks in read(). read() routes each incoming line to a waiting reply handler, to AppSession as
 * a push, or to AppSession as a read receipt. Every outgoing frame carries a seq number, and its
 * handler waits in replies until the matching reply arrives or close() fails it with code -1. A
 * generation counter stops old loops after a new connect() or disconnect(), and status changes
 * reach the registered callbacks through a main-thread Handler.
 */
package unnamed;

import android.os.Handler;
import android.os.Looper;

import com.blankj.utilcode.util.StringUtils;
import com.dradario.network.entity.ConnectConfigEntity;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.torratix.im.chat.R;
import com.torratix.imsdk.netty.exception.TimeErrorException;
import com.torratix.imsdk.netty.im.callback.ImClientConnectStatusCallback;
import com.torratix.imsdk.netty.im.callback.SendMediaMessageCallback;
import com.torratix.imsdk.netty.im.callback.SendMessageCallback;
import com.torratix.imsdk.netty.model.MsgBean;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicLong;
import java.util.function.Consumer;

/**
 * The IM connection: TCP to the server ConnectConfigManager races, one JSON object per line
 * (login, send, read, recall, delete, each answered by a reply; pushes from the server). It logs in
 * as the signed-in user, reconnects after a drop, sends messages and hands pushes and read receipts
 * to AppSession. Callbacks run on the main thread.
 */
public final class ImClientManager {

    /**
     * Passed to ConnectConfigManager to choose the connection config.
     */
    static final String APP_ID = "torratix-im";
    private static final String TAG = "ImClientManager";
    /**
     * Milliseconds run() waits after a drop before it tries again.
     */
    private static final long RECONNECT_DELAY = 3000L;
    /**
     * The static report() maps CONNECTED to onConnected and FAILED to onConnectFailed; any other
     * value means onConnecting.
     */
    private static final int CONNECTING = 0, FAILED = 1, CONNECTED = 2;
    private static final Gson GSON = new Gson();
    private static final ImClientManager INSTANCE = new ImClientManager();

    private final List<ImClientConnectStatusCallback> statusCallbacks = new CopyOnWriteArrayList<>();
    /**
     * Keyed by chat id, which is the message's target id; registering again for a chat replaces
     * its callback.
     */
    private final Map<String, SendMessageCallback> sendCallbacks = new ConcurrentHashMap<>();
    private final Map<String, SendMediaMessageCallback> mediaCallbacks = new ConcurrentHashMap<>();
    /**
     * Pending reply handlers by seq. Each one is removed exactly once, either by its reply in
     * read() or by fail().
     */
    private final Map<Long, Consumer<JsonObject>> replies = new ConcurrentHashMap<>();
    /**
     * Starts at zero, so the first frame carries seq 1.
     */
    private final AtomicLong seq = new AtomicLong();
    private final Handler main = new Handler(Looper.getMainLooper());
    /**
     * A single thread writes frames one at a time, so two frames never interleave on the socket.
     */
    private final ExecutorService writer = Executors.newSingleThreadExecutor();
    /**
     * The current connection's socket, or null when there is none. It is volatile because the
     * writer thread reads it while the loop thread replaces it.
     */
    private volatile Socket socket;
    private volatile int status = CONNECTING;
    /** Counts connect() and disconnect() calls; a connection loop ends when it is no longer the latest. */
    private final AtomicLong generation = new AtomicLong();

    private ImClientManager() {
    }

    public static ImClientManager getInstance() {
        return INSTANCE;
    }

    /** Connects in the background as the signed-in user, and again after each drop until disconnect(). */
    public void connect() {
        // The uid is read once here, so a loop keeps logging in as this user until the next
        // connect().
        String uid = AppSettings.get().getUserUid();
        long current;
        // The bump and the status change happen under the same lock report() takes, so an older
        // loop cannot overwrite the status after this point.
        synchronized (this) {
            current = generation.incrementAndGet();
            setStatus(CONNECTING);
        }
        // Closing the old socket ends that loop's read(); the loop then finds the generation moved
        // and returns.
        close();
        new Thread(() -> run(uid, current), "im-client").start();
    }

    public void disconnect() {
        synchronized (this) {
            generation.incrementAndGet();
            setStatus(FAILED);
        }
        close();
    }

    private void run(String uid, long current) {
        boolean forceRefresh = false;
        while (true) {
            Socket own = null;
            try {
                // The first attempt may use cached config; every retry passes true to force a
                // refresh.
                ConnectConfigEntity config = ConnectConfigManager.getInstance().getConnectConfigAutoRegion(APP_ID, forceRefresh);
                String url = config.getRacTcpResult().getUrl();
                // The address is split at its last colon, so "host:9000" gives host "host" and
                // port 9000.
                int colon = url.lastIndexOf(':');
                own = new Socket(url.substring(0, colon), Integer.parseInt(url.substring(colon + 1)));
                // A connect() or disconnect() while the socket was opening makes it unneeded, so
                // it is closed without being used.
                if (current != generation.get()) {
                    own.close();
                    return;
                }
                socket = own;
                JsonObject login = new JsonObject();
                login.addProperty("cmd", "login");
                login.addProperty("uid", uid);
                // A refused login closes the socket, which ends read() below and leads to a retry.
                // An accepted one syncs server time, starts quality detection and reports
                // CONNECTED, but only if this loop is still the latest.
                request(login, reply -> {
                    if (reply.get("code").getAsInt() != 200) {
                        close();
                        return;
                    }
                    ServerTime.sync(reply.get("time").getAsLong());
                    ConnectConfigManager.getInstance().startNetworkQualityDetection(config.getImServerList());
                    report(current, CONNECTED);
                });
                // Blocks until the server closes the stream, the socket is closed, or a malformed
                // frame throws.
                read(own);
            } catch (RuntimeException | IOException e) {
                Logger.error(TAG, "connection failed: " + e);
            }
            // Only the loop that owns the current socket closes it, so a newer connection's socket
            // is never touched.
            if (own != null && own == socket) {
                close();
            }
            // A superseded loop exits here without changing the status.
            if (!report(current, FAILED)) {
                return;
            }
            ConnectConfigManager.getInstance().stopNetworkQualityDetection();
            forceRefresh = true;
            try {
                Thread.sleep(RECONNECT_DELAY);
            } catch (InterruptedException e) {
                return;
            }
            if (!report(current, CONNECTING)) {
                return;
            }
        }
    }

    /** Sets the status unless a later connect() or disconnect() took over; false then. */
    private synchronized boolean report(long current, int status) {
        if (current != generation.get()) {
            return false;
        }
        setStatus(status);
        return true;
    }

    private void read(Socket socket) throws IOException {
        BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream(), StandardCharsets.UTF_8));
        for (String line; (line = in.readLine()) != null; ) {
            JsonObject frame = JsonParser.parseString(line).getAsJsonObject();
            switch (frame.get("cmd").getAsString()) {
                case "reply":
                    // Removing the handler means it runs once; a reply whose seq was already
                    // failed is dropped. Handlers run on this reader thread.
                    Consumer<JsonObject> handler = replies.remove(frame.get("seq").getAsLong());
                    if (handler != null) handler.accept(frame);
                    break;
                case "push":
                    AppSession.getInstance().receive(GSON.fromJson(frame.get("msg"), MsgBean.class));
                    break;
                case "read":
                    AppSession.getInstance().readStatusChanged(frame.get("fp").getAsString(), frame.get("targetId").getAsString(),
                            frame.get("status").getAsInt(), frame.get("readCount").getAsLong(), frame.get("totalCount").getAsLong());
                    break;
                default:
                    // An unknown cmd is only logged. A frame with no "cmd" throws and ends the
                    // connection.
                    Logger.warn(TAG, "unknown frame " + line);
            }
        }
    }

    private void close() {
        Socket s = socket;
        // The field is cleared first so that writes queued from now on fail as not connected.
        socket = null;
        try {
            if (s != null) s.close();
        } catch (IOException ignored) {
        }
        // Every pending request gets a code -1 reply. The iterator of a ConcurrentHashMap allows
        // removal while it iterates.
        for (Long key : replies.keySet()) {
            fail(key);
        }
    }

    private void fail(long id) {
        // Because both fail() and read() remove before calling, whichever reaches a handler first
        // is the only one to run it.
        Consumer<JsonObject> handler = replies.remove(id);
        if (handler != null) {
            JsonObject failed = new JsonObject();
            failed.addProperty("code", -1);
            failed.addProperty("msg", StringUtils.getString(R.string.im_error_not_connected));
            handler.accept(failed);
        }
    }

    /** Sends a frame; onReply gets the server's reply, or code -1 when the connection is gone (off the main thread). */
    void request(JsonObject frame, Consumer<JsonObject> onReply) {
        long id = seq.incrementAndGet();
        frame.addProperty("seq", id);
        // The handler is stored before the write, so a reply that arrives at once still finds it.
        replies.put(id, onReply);
        writer.execute(() -> {
            Socket s = socket;
            try {
                // With no connection the handler gets code -1 right away, on the writer thread.
                if (s == null) throw new IOException("not connected");
                s.getOutputStream().write((frame + "\n").getBytes(StandardCharsets.UTF_8));
            } catch (IOException e) {
                fail(id);
            }
        });
    }

    /** Sends a stored message; the ack stores its sMsgId and reports onSuccess, a refusal onError. */
    public void sendMessage(MsgBean msg) {
        JsonObject frame = new JsonObject();
        frame.addProperty("cmd", "send");
        frame.add("msg", GSON.toJsonTree(msg));
        request(frame, reply -> {
            // A code -1 from fail() lands here too and marks the message failed.
            int code = reply.get("code").getAsInt();
            if (code == 200) {
                msg.setsMsgId(reply.get("sMsgId").getAsString());
                msg.setLocalSendTime(reply.get("time").getAsLong());
                // Send status 2 marks an acknowledged message; -1 marks a refused or unsent one.
                msg.setSendStatus(2);
            } else {
                msg.setSendStatus(-1);
            }
            // The message is stored in both outcomes, on the reader or writer thread, before the
            // callback is posted to the main thread.
            MessageDbManager.getInstance().saveMessage(msg, msg.getTargetId());
            String text = reply.has("msg") ? reply.get("msg").getAsString() : "";
            // Code 4009 becomes a TimeErrorException; any other non-200 code, -1 included, becomes
            // an IOException carrying the reply's msg.
            Exception error = code == 200 ? null : code == 4009 ? new TimeErrorException(text) : new IOException(text);
            main.post(() -> sent(msg, error));
        });
    }

    static boolean isMedia(MsgBean msg) {
        int type = msg.getMessageType();
        return type == MsgBean.TYPE_IMAGE || type == MsgBean.TYPE_VIDEO || type == MsgBean.TYPE_VOICE || type == MsgBean.TYPE_FILE;
    }

    /** Tells the message's chat that it is stored and shown (main thread); media go to the uploader, through the chat when it is open. */
    void attached(MsgBean msg) {
        if (isMedia(msg)) {
            SendMediaMessageCallback callback = mediaCallbacks.get(msg.getTargetId());
            // Media for a chat with no media callback go straight to MediaUploadManager; a plain
            // message with no callback gets no notice.
            if (callback != null) callback.onAttached(msg, true);
            else MediaUploadManager.getInstance().addUploadingMessage(msg);
        } else {
            SendMessageCallback callback = sendCallbacks.get(msg.getTargetId());
            if (callback != null) callback.onAttached(msg);
        }
    }

    private void sent(MsgBean msg, Exception error) {
        if (isMedia(msg)) {
            SendMediaMessageCallback callback = mediaCallbacks.get(msg.getTargetId());
            // A chat with a callback gets exactly one of onSuccess or onError; a chat without one
            // gets nothing.
            if (callback != null && error == null) callback.onSuccess(msg);
            if (callback != null && error != null) callback.onError(msg, error);
        } else {
            SendMessageCallback callback = sendCallbacks.get(msg.getTargetId());
            if (callback != null && error == null) callback.onSuccess(msg);
            if (callback != null && error != null) callback.onError(msg, error);
        }
    }

    private void setStatus(int status) {
        this.status = status;
        // Each callback gets its own posted task with the status captured, so callbacks see
        // changes in the order they were set.
        for (ImClientConnectStatusCallback callback : statusCallbacks) main.post(() -> report(callback, status));
    }

    private static void report(ImClientConnectStatusCallback callback, int status) {
        if (status == CONNECTED) {
            callback.onConnected();
        } else if (status == FAILED) {
            callback.onConnectFailed();
        } else {
            callback.onConnecting();
        }
    }

    /** Registers the callback and tells it the current state. */
    public void addConnectStatusCallback(ImClientConnectStatusCallback callback) {
        statusCallbacks.add(callback);
        // The status is read after the add, so a setStatus running in between may also post to
        // this callback.
        int now = status;
        main.post(() -> report(callback, now));
    }

    public void removeConnectStatusCallback(ImClientConnectStatusCallback callback) {
        statusCallbacks.remove(callback);
    }

    public void registerSendMessageCallback(String chatId, SendMessageCallback callback) {
        sendCallbacks.put(chatId, callback);
    }

    public void registerSendMediaMessageCallback(String chatId, SendMediaMessageCallback callback) {
        mediaCallbacks.put(chatId, callback);
    }
}
