/*
 * Stand-in API server routes for the chat's message actions and extras: contacts to forward to,
 * collecting messages, user authorities, pay password, red-packet status, group activity levels,
 * stickers (list, collect), the chat links bar and schedule delete (with its 232 / 2321 notices to
 * the chat's members).
 */
package com.torratix.stub.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

final class ChatRoutes {
    static final long DAY = 24L * 60 * 60 * 1000;

    static void install(StubServer s) {
        s.route("/collect/add", r -> {
            s.user(r.param("userUid"));
            if (s.find("messages", "sMsgId", r.param("smsgId")) == null) return false;
            synchronized (s.state) {
                for (JsonElement e : s.list("collects")) {
                    JsonObject c = e.getAsJsonObject();
                    if (c.get("userUid").getAsString().equals(r.param("userUid")) && c.get("sMsgId").getAsString().equals(r.param("smsgId"))) {
                        return true;
                    }
                }
                JsonObject collect = new JsonObject();
                collect.addProperty("userUid", r.param("userUid"));
                collect.addProperty("sMsgId", r.param("smsgId"));
                collect.addProperty("chatType", r.param("chatType"));
                s.list("collects").add(collect);
            }
            return true;
        });
        s.route("/collect/list", r -> {
            JsonArray result = new JsonArray();
            synchronized (s.state) {
                for (JsonElement e : s.list("collects")) {
                    JsonObject msg = s.find("messages", "sMsgId", e.getAsJsonObject().get("sMsgId").getAsString());
                    if (msg != null && e.getAsJsonObject().get("userUid").getAsString().equals(r.param("userUid"))) result.add(msg);
                }
            }
            return result;
        });
        s.route("/contact/list", r -> {
            JsonArray result = new JsonArray();
            synchronized (s.state) {
                for (JsonElement e : s.list("contacts")) {
                    JsonObject contact = e.getAsJsonObject();
                    if (!contact.get("userUid").getAsString().equals(r.param("userUid"))) continue;
                    String friend = contact.get("friendUid").getAsString();
                    String remark = contact.has("remark") ? contact.get("remark").getAsString() : "";
                    JsonObject entry = new JsonObject();
                    entry.addProperty("peerUid", friend);
                    entry.addProperty("dialogType", 0);
                    entry.addProperty("chatName", remark.isEmpty() ? s.user(friend).get("nickname").getAsString() : remark);
                    result.add(entry);
                }
            }
            return result;
        });
        s.route("/user/authority", r -> {
            JsonArray denied = s.user(r.param("userUid")).getAsJsonArray("deniedAuthorities");
            return denied == null || !denied.toString().contains("\"" + r.param("authorityType") + "\"");
        });
        s.route("/pay/password/has", r -> {
            JsonElement password = s.user(r.param("userUid")).get("payPassword");
            return password != null && !password.getAsString().isEmpty();
        });
        s.route("/redpacket/status", r -> {
            JsonObject packet = s.find("redPackets", "redId", r.param("redPacketId"));
            if (packet == null) throw new StubServer.Fail(404, "No such red packet");
            int taken = packet.getAsJsonArray("takenBy").size();
            int count = packet.get("count").getAsInt();
            JsonObject status = new JsonObject();
            status.addProperty("status", taken >= count ? 1 : System.currentTimeMillis() > packet.get("expireTime").getAsLong() ? 2 : 0);
            status.add("amount", packet.get("amount"));
            status.addProperty("count", count);
            status.addProperty("takenCount", taken);
            return status;
        });
        s.route("/group/active/config", r -> s.state.get("activeLevels"));
        s.route("/stickers/list", r -> {
            JsonArray result = new JsonArray();
            JsonObject held = s.find("stickers", "stickersKey", r.param("stickersKey"));
            JsonElement packageId = held == null ? null : held.get("packageId");
            synchronized (s.state) {
                for (JsonElement e : s.list("stickers")) {
                    JsonObject sticker = e.getAsJsonObject();
                    if (sticker.get("stickersKey").getAsString().toLowerCase().contains(r.param("keyword").toLowerCase())
                            && (r.param("stickersKey").isEmpty() || packageId != null && packageId.equals(sticker.get("packageId")))) {
                        result.add(sticker);
                    }
                }
            }
            return result;
        });
        s.route("/stickers/collect/add", r -> {
            s.user(r.param("userUid"));
            JsonObject sticker = r.params.deepCopy();
            sticker.addProperty("id", s.nextId("st"));
            synchronized (s.state) {
                s.list("collectedStickers").add(sticker);
            }
            return sticker.get("id").getAsString();
        });
        s.route("/chat/link/list", r -> {
            JsonObject result = new JsonObject();
            JsonArray links = new JsonArray();
            String key = chatKey(r);
            synchronized (s.state) {
                for (JsonElement e : s.list("chatLinks")) {
                    if (e.getAsJsonObject().get("chatKey").getAsString().equals(key)) links.add(e);
                }
            }
            result.add("links", links);
            result.addProperty("setting", maySet(s, r));
            return result;
        });
        s.route("/chat/link/save", r -> {
            checkSetting(s, r);
            JsonObject link = r.param("tagId").isEmpty() ? null : link(s, r);
            synchronized (s.state) {
                if (link == null) {
                    link = new JsonObject();
                    link.addProperty("tagId", s.nextId("link"));
                    link.addProperty("chatKey", chatKey(r));
                    link.addProperty("tagIcon", "");
                    s.list("chatLinks").add(link);
                }
                link.addProperty("tagName", r.param("tagName"));
                link.addProperty("tagUrl", r.param("tagUrl"));
            }
            return link;
        });
        s.route("/chat/link/delete", r -> {
            checkSetting(s, r);
            JsonObject link = link(s, r);
            synchronized (s.state) {
                s.list("chatLinks").remove(link);
            }
            return link;
        });
        s.route("/chat/schedule-delete/get", r -> schedule(s.find("scheduleDeletes", "chatKey", chatKey(r))));
        s.route("/chat/schedule-delete/set", r -> {
            List<String> members = members(s, r);
            if (!members.contains(r.param("userUid"))) throw new StubServer.Fail(403, "Not in this chat");
            int days = Integer.parseInt(r.param("days"));
            JsonObject entry;
            synchronized (s.state) {
                s.list("scheduleDeletes").remove(s.find("scheduleDeletes", "chatKey", chatKey(r)));
                entry = new JsonObject();
                entry.addProperty("chatKey", chatKey(r));
                entry.add("chatId", r.params.get("chatId"));
                entry.addProperty("group", r.param("group").equals("true"));
                entry.add("setBy", r.params.get("userUid"));
                entry.add("members", StubServer.GSON.toJsonTree(members));
                entry.addProperty("days", days);
                entry.addProperty("startTime", System.currentTimeMillis());
                if (days > 0) s.list("scheduleDeletes").add(entry);
            }
            GroupRoutes.deliver(s, notice(s, entry, 232), members);
            if (days > 0) runSchedule(s, entry);
            return schedule(days > 0 ? entry : null);
        });
        ScheduledExecutorService timer = Executors.newSingleThreadScheduledExecutor(runnable -> {
            Thread thread = new Thread(runnable, "schedule-delete");
            thread.setDaemon(true);
            return thread;
        });
        timer.scheduleAtFixedRate(() -> {
            List<JsonElement> entries;
            synchronized (s.state) {
                entries = new ArrayList<>(s.list("scheduleDeletes").asList());
            }
            entries.forEach(e -> runSchedule(s, e.getAsJsonObject()));
        }, 1, 1, TimeUnit.HOURS);
    }

    /** The chat's id for both sides: the group id, or the two users' ids in order. */
    private static String chatKey(StubServer.Request r) {
        String a = r.param("userUid");
        String b = r.param("chatId");
        if (r.param("group").equals("true")) return b;
        return a.compareTo(b) < 0 ? a + "_" + b : b + "_" + a;
    }

    private static List<String> members(StubServer s, StubServer.Request r) throws StubServer.Fail {
        List<String> uids = new ArrayList<>();
        if (r.param("group").equals("true")) {
            JsonObject group = s.find("groups", "groupId", r.param("chatId"));
            if (group == null) throw new StubServer.Fail(404, "No such group");
            group.getAsJsonArray("members").forEach(m -> uids.add(m.getAsJsonObject().get("userUid").getAsString()));
        } else {
            uids.add(s.user(r.param("userUid")).get("userUid").getAsString());
            if (!uids.contains(r.param("chatId"))) uids.add(r.param("chatId"));
        }
        return uids;
    }

    /** In a group only its admins (1) and owner (2) set the links; in a single chat both users do. */
    private static boolean maySet(StubServer s, StubServer.Request r) throws StubServer.Fail {
        if (!r.param("group").equals("true")) return members(s, r).contains(r.param("userUid"));
        for (JsonElement m : s.find("groups", "groupId", r.param("chatId")).getAsJsonArray("members")) {
            JsonObject member = m.getAsJsonObject();
            if (member.get("userUid").getAsString().equals(r.param("userUid"))) return member.get("role").getAsInt() > 0;
        }
        return false;
    }

    private static void checkSetting(StubServer s, StubServer.Request r) throws StubServer.Fail {
        if (!maySet(s, r)) throw new StubServer.Fail(403, "Only the group's admins set its links");
    }

    private static JsonObject link(StubServer s, StubServer.Request r) throws StubServer.Fail {
        JsonObject link = s.find("chatLinks", "tagId", r.param("tagId"));
        if (link == null || !link.get("chatKey").getAsString().equals(chatKey(r))) throw new StubServer.Fail(404, "No such link");
        return link;
    }

    private static Map<String, Long> schedule(JsonObject entry) {
        if (entry == null) return Map.of("deleteStartTime", -1L, "deleteDuration", -1L);
        return Map.of("deleteStartTime", entry.get("startTime").getAsLong(), "deleteDuration", entry.get("days").getAsLong() * DAY);
    }

    /** Removes the chat's stored messages older than its days and tells the members to do the same (2321). */
    private static void runSchedule(StubServer s, JsonObject entry) {
        JsonObject notice = notice(s, entry, 2321);
        long cutOff = notice.get("localSendTime").getAsLong() - entry.get("days").getAsLong() * DAY;
        String chatId = entry.get("chatId").getAsString();
        String setBy = entry.get("setBy").getAsString();
        boolean group = entry.get("group").getAsBoolean();
        List<String> members = new ArrayList<>();
        entry.getAsJsonArray("members").forEach(m -> members.add(m.getAsString()));
        synchronized (s.state) {
            List<JsonElement> old = new ArrayList<>();
            for (JsonElement e : s.list("messages")) {
                JsonObject msg = e.getAsJsonObject();
                String from = msg.get("fromUid").getAsString();
                String to = msg.get("targetId").getAsString();
                boolean inChat = group ? to.equals(chatId) : (from.equals(setBy) && to.equals(chatId)) || (from.equals(chatId) && to.equals(setBy));
                if (inChat && msg.get("localSendTime").getAsLong() <= cutOff) old.add(e);
            }
            old.forEach(s.list("messages")::remove);
        }
        s.pushTo(members, notice);
    }

    /** A system notice (type 100) about the chat's schedule: extra is its days ("0" when off); 232 says who set it. */
    private static JsonObject notice(StubServer s, JsonObject entry, int displayType) {
        JsonObject content = new JsonObject();
        int days = entry.get("days").getAsInt();
        String who = s.find("users", "userUid", entry.get("setBy").getAsString()).get("nickname").getAsString();
        content.addProperty("content", displayType != 232 ? "" : days == 0 ? who + " turned off scheduled delete"
                : who + " turned on scheduled delete: messages older than " + days + (days == 1 ? " day" : " days") + " are deleted");
        content.addProperty("extra", String.valueOf(entry.get("days").getAsInt()));
        JsonObject msg = GroupRoutes.message(s, entry.get("setBy").getAsString(), entry.get("chatId").getAsString(),
                entry.get("group").getAsBoolean() ? 1 : 0, 100, content.toString());
        msg.addProperty("displayType", displayType);
        return msg;
    }
}
