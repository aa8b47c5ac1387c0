/*
 * Stand-in API server route: what the home screen syncs at start, computed from the state — the
 * user's groups and the single chats the user has messages in, with the messages of all of them.
 */
package com.torratix.stub.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.HashSet;
import java.util.Set;

final class SyncRoutes {

    static void install(StubServer s) {
        s.route("/chat/sync", request -> {
            String uid = request.param("userUid");
            s.user(uid);
            JsonArray conversations = new JsonArray();
            JsonArray messages = new JsonArray();
            Set<String> chats = new HashSet<>();
            synchronized (s.state) {
                for (JsonElement e : s.list("groups")) {
                    JsonObject group = e.getAsJsonObject();
                    if (GroupRoutes.find(group, uid) != null) {
                        chats.add(group.get("groupId").getAsString());
                        conversations.add(conversation(group.get("groupId"), 1, group.get("groupName"), group.get("groupAvatar")));
                    }
                }
                for (JsonElement e : s.list("messages")) {
                    JsonObject msg = e.getAsJsonObject();
                    String from = msg.get("fromUid").getAsString();
                    String target = msg.get("targetId").getAsString();
                    boolean group = msg.get("chatType").getAsInt() == 1;
                    if (group ? !chats.contains(target) : !uid.equals(from) && !uid.equals(target)) {
                        continue;
                    }
                    messages.add(msg);
                    String peer = uid.equals(from) ? target : from;
                    if (!group && chats.add(peer)) {
                        JsonObject user = s.user(peer);
                        conversations.add(conversation(user.get("userUid"), user.has("dialogType") ? user.get("dialogType").getAsInt() : 0, user.get("nickname"), user.get("avatar")));
                    }
                }
            }
            JsonObject data = new JsonObject();
            data.add("conversations", conversations);
            data.add("messages", messages);
            return data;
        });
    }

    private static JsonObject conversation(JsonElement peerUid, int dialogType, JsonElement chatName, JsonElement chatAvatar) {
        JsonObject conversation = new JsonObject();
        conversation.add("peerUid", peerUid);
        conversation.addProperty("dialogType", dialogType);
        conversation.add("chatName", chatName);
        conversation.add("chatAvatar", chatAvatar);
        return conversation;
    }
}
