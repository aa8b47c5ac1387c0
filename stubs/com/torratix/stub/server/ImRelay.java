/*
 * Stand-in IM server: the TCP side of StubServer. One JSON object per line. A client logs in with its
 * uid; each request carries "seq" and is answered by {"cmd":"reply","seq","code",...}. Messages are
 * stored in the state's "messages", acked with their sMsgId and pushed to the peer or the group's
 * members; read reports go back to the sender, recalls and deletes go out as type 8 / type 9 messages.
 */
package com.torratix.stub.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Writer;
import java.io.OutputStreamWriter;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

class ImRelay {

    /** A message whose time is further than this from the server's is refused with code 4009. */
    static final long MAX_CLOCK_SKEW = 5 * 60 * 1000L;

    private final StubServer server;
    private final ServerSocket socket;
    private final Map<String, Set<Connection>> online = new ConcurrentHashMap<>();

    ImRelay(StubServer server, int port) throws IOException {
        this.server = server;
        socket = new ServerSocket(port, 50, InetAddress.getLoopbackAddress());
        Thread accept = new Thread(() -> {
            try {
                while (true) {
                    Connection c = new Connection(socket.accept());
                    new Thread(c::run, "im-conn").start();
                }
            } catch (IOException closed) {
                // server stopped
            }
        }, "im-accept");
        accept.setDaemon(true);
        accept.start();
    }

    int port() {
        return socket.getLocalPort();
    }

    void pushTo(List<String> uids, JsonObject msg) {
        JsonObject frame = new JsonObject();
        frame.addProperty("cmd", "push");
        frame.add("msg", msg);
        for (String to : uids) online.getOrDefault(to, Set.of()).forEach(c -> c.send(frame));
    }

    void close() {
        try {
            socket.close();
        } catch (IOException ignored) {
        }
        online.values().forEach(set -> set.forEach(Connection::close));
    }

    private final class Connection {
        final Socket socket;
        final Writer out;
        String uid;

        Connection(Socket socket) throws IOException {
            this.socket = socket;
            out = new OutputStreamWriter(socket.getOutputStream(), StandardCharsets.UTF_8);
        }

        void run() {
            try (BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream(), StandardCharsets.UTF_8))) {
                String line;
                while ((line = in.readLine()) != null) {
                    JsonObject frame = JsonParser.parseString(line).getAsJsonObject();
                    JsonObject reply = new JsonObject();
                    reply.addProperty("cmd", "reply");
                    reply.add("seq", frame.get("seq"));
                    try {
                        handle(frame, reply);
                        reply.addProperty("code", 200);
                    } catch (StubServer.Fail f) {
                        reply.addProperty("code", f.code);
                        reply.addProperty("msg", f.getMessage());
                    } catch (RuntimeException e) {
                        reply.addProperty("code", 400);
                        reply.addProperty("msg", String.valueOf(e));
                    }
                    send(reply);
                }
            } catch (Exception ignored) {
                // connection closed or broken frame
            } finally {
                if (uid != null) online.get(uid).remove(this);
                close();
            }
        }

        void handle(JsonObject frame, JsonObject reply) throws StubServer.Fail {
            String cmd = frame.get("cmd").getAsString();
            if (cmd.equals("login")) {
                String who = frame.get("uid").getAsString();
                server.user(who);
                uid = who;
                online.computeIfAbsent(uid, k -> ConcurrentHashMap.newKeySet()).add(this);
                reply.addProperty("time", System.currentTimeMillis());
                return;
            }
            if (uid == null) throw new StubServer.Fail(401, "Not logged in");
            switch (cmd) {
                case "send":
                    reply.addProperty("sMsgId", store(frame.getAsJsonObject("msg")));
                    reply.addProperty("time", System.currentTimeMillis());
                    break;
                case "read":
                    for (JsonElement key : frame.getAsJsonArray("keys")) read(key.getAsString().split("_")[0]);
                    break;
                case "recall":
                    recall(frame.get("sMsgId").getAsString());
                    break;
                case "delete":
                    for (JsonElement id : frame.getAsJsonArray("sMsgIds")) delete(id.getAsString());
                    break;
                default:
                    throw new StubServer.Fail(400, "Unknown command: " + cmd);
            }
        }

        String store(JsonObject msg) throws StubServer.Fail {
            long now = System.currentTimeMillis();
            if (msg.has("localSendTime") && Math.abs(msg.get("localSendTime").getAsLong() - now) > MAX_CLOCK_SKEW) {
                throw new StubServer.Fail(4009, "The device clock differs from the server's; set the correct time");
            }
            String sMsgId = server.nextId("s");
            msg.addProperty("sMsgId", sMsgId);
            msg.addProperty("fromUid", uid);
            msg.addProperty("fromRealUid", uid);
            msg.addProperty("fromNickName", server.user(uid).get("nickname").getAsString());
            msg.addProperty("localSendTime", now);
            synchronized (server.state) {
                server.list("messages").add(msg);
            }
            push(msg);
            return sMsgId;
        }

        void read(String sMsgId) {
            JsonObject msg = server.find("messages", "sMsgId", sMsgId);
            if (msg == null || uid.equals(msg.get("fromUid").getAsString())) return;
            JsonArray readBy;
            synchronized (server.state) {
                if (!msg.has("readBy")) msg.add("readBy", new JsonArray());
                readBy = msg.getAsJsonArray("readBy");
                if (readBy.contains(new JsonPrimitive(uid))) return;
                readBy.add(uid);
            }
            JsonObject note = new JsonObject();
            note.addProperty("cmd", "read");
            note.add("fp", msg.get("fp"));
            note.add("targetId", msg.get("targetId"));
            note.addProperty("status", 4);
            note.addProperty("readCount", readBy.size());
            note.addProperty("totalCount", recipients(msg).size() - 1);
            for (Connection c : online.getOrDefault(msg.get("fromUid").getAsString(), Set.of())) c.send(note);
        }

        void recall(String sMsgId) throws StubServer.Fail {
            JsonObject msg = own(sMsgId);
            JsonObject back = new JsonObject();
            back.addProperty("sMsgId", sMsgId);
            back.addProperty("show", true);
            notice(msg, 8, server.nextId("s"), back.toString());
        }

        void delete(String sMsgId) throws StubServer.Fail {
            notice(own(sMsgId), 9, sMsgId, "");
        }

        /** The message, removed from the store; only its sender or a group admin/owner may do so. */
        JsonObject own(String sMsgId) throws StubServer.Fail {
            JsonObject msg = server.find("messages", "sMsgId", sMsgId);
            if (msg == null) throw new StubServer.Fail(404, "No such message");
            JsonObject group = server.find("groups", "groupId", msg.get("targetId").getAsString());
            boolean admin = false;
            if (group != null) {
                for (JsonElement m : group.getAsJsonArray("members")) {
                    JsonObject member = m.getAsJsonObject();
                    admin |= member.get("userUid").getAsString().equals(uid) && member.get("role").getAsInt() > 0;
                }
            }
            if (!admin && !uid.equals(msg.get("fromUid").getAsString())) throw new StubServer.Fail(403, "Not your message");
            synchronized (server.state) {
                server.list("messages").remove(msg);
            }
            return msg;
        }

        void notice(JsonObject about, int type, String sMsgId, String content) {
            JsonObject msg = new JsonObject();
            msg.addProperty("fp", server.nextId("n"));
            msg.addProperty("sMsgId", sMsgId);
            msg.addProperty("messageType", type);
            msg.add("targetId", about.get("targetId"));
            msg.add("chatType", about.get("chatType"));
            msg.addProperty("fromUid", about.get("fromUid").getAsString());
            msg.addProperty("fromRealUid", uid);
            msg.addProperty("content", content);
            msg.addProperty("localSendTime", System.currentTimeMillis());
            if (type == 8) {
                synchronized (server.state) {
                    server.list("messages").add(msg);
                }
            }
            push(msg);
        }

        /** Pushes to the peer or the group's members and to the sender's other connections. */
        void push(JsonObject msg) {
            JsonObject frame = new JsonObject();
            frame.addProperty("cmd", "push");
            frame.add("msg", msg);
            for (String to : recipients(msg)) {
                for (Connection c : online.getOrDefault(to, Set.of())) {
                    if (c != this) c.send(frame);
                }
            }
        }

        /** Everyone in the message's chat, the sender included. */
        List<String> recipients(JsonObject msg) {
            List<String> uids = new ArrayList<>();
            String target = msg.get("targetId").getAsString();
            JsonObject group = server.find("groups", "groupId", target);
            if (group != null) {
                for (JsonElement m : group.getAsJsonArray("members")) uids.add(m.getAsJsonObject().get("userUid").getAsString());
            } else {
                uids.add(msg.get("fromUid").getAsString());
                if (!uids.contains(target)) uids.add(target);
            }
            return uids;
        }

        synchronized void send(JsonObject frame) {
            try {
                out.write(frame + "\n");
                out.flush();
            } catch (IOException e) {
                close();
            }
        }

        void close() {
            try {
                socket.close();
            } catch (IOException ignored) {
            }
        }
    }
}
