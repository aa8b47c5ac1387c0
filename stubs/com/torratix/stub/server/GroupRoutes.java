/*
 * Stand-in API server routes for groups: info, members and roles, pin/mute per member, notices,
 * name, nickname, management switches, robots, join code, complaints, quit/transfer, removing and inviting
 * members, and join requests (made by invites into groups that need verification).
 */
package com.torratix.stub.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

final class GroupRoutes {
    private static final Set<String> SWITCHES = Set.of("privateChat", "needVerify", "netCall", "messageInform",
            "isShowHistory", "showQrCode", "activeEnabled");
    /** The account whose chat (dialog type 5) tells managers of join requests. */
    static final String SYSTEM_UID = "10000";

    static void install(StubServer s) {
        s.route("/group/info", r -> view(s, group(s, r), r.param("userUid")));
        s.route("/group/top", r -> set(member(r, group(s, r), 0), "msgTop", r.params.get("value").getAsBoolean()));
        s.route("/group/mute", r -> set(member(r, group(s, r), 0), "msgNoPromt", r.params.get("value").getAsBoolean()));
        s.route("/group/nickname", r -> set(member(r, group(s, r), 0), "nicknameInGroup", r.param("value")));
        s.route("/group/rename", r -> set(manager(s, r), "groupName", r.param("value")));
        s.route("/group/manage", r -> {
            if (!SWITCHES.contains(r.param("key"))) throw new StubServer.Fail(400, "No such switch");
            return set(manager(s, r), r.param("key"), r.params.get("value").getAsBoolean());
        });
        s.route("/group/notice/list", r -> array(group(s, r), "notices"));
        s.route("/group/notice/post", r -> {
            JsonObject group = manager(s, r);
            JsonObject notice = new JsonObject();
            notice.addProperty("content", r.param("value"));
            notice.addProperty("userUid", r.param("userUid"));
            notice.addProperty("time", System.currentTimeMillis());
            synchronized (s.state) {
                array(group, "notices").add(notice);
                group.add("groupNotice", notice);
            }
            return true;
        });
        s.route("/group/robot/count", r -> String.valueOf(array(group(s, r), "robots").size()));
        s.route("/group/robot/list", r -> array(group(s, r), "robots"));
        s.route("/group/qrcode", r -> {
            JsonObject group = group(s, r);
            member(r, group, 0);
            synchronized (s.state) {
                if (!group.has("joinCode")) group.addProperty("joinCode", s.nextId("J" + group.get("groupId").getAsString() + "-"));
            }
            return group.get("joinCode");
        });
        s.route("/complaint", r -> {
            synchronized (s.state) {
                s.list("complaints").add(r.params);
            }
            return true;
        });
        s.route("/group/quit", r -> {
            JsonObject group = group(s, r);
            if (member(r, group, 0).get("role").getAsInt() == 2) throw new StubServer.Fail(4031, "Hand the group to another member first");
            return remove(s, group, List.of(r.param("userUid")));
        });
        s.route("/group/transfer", r -> {
            JsonObject group = group(s, r);
            JsonObject me = member(r, group, 2);
            JsonObject heir = find(group, r.param("value"));
            if (heir == null || heir == me) throw new StubServer.Fail(404, "Not another member");
            set(me, "role", 0);
            return set(heir, "role", 2);
        });
        s.route("/group/member/remove", r -> {
            JsonObject group = manager(s, r);
            int myRole = find(group, r.param("userUid")).get("role").getAsInt();
            List<String> uids = StubServer.GSON.fromJson(r.params.get("uids"), List.class);
            for (String uid : uids) {
                JsonObject m = find(group, uid);
                if (m == null || m.get("role").getAsInt() >= myRole) throw new StubServer.Fail(403, "Cannot remove " + uid);
            }
            return remove(s, group, uids);
        });
        s.route("/group/member/invite", r -> {
            JsonObject group = group(s, r);
            JsonObject me = member(r, group, 0);
            boolean verify = group.has("needVerify") && group.get("needVerify").getAsBoolean() && me.get("role").getAsInt() == 0;
            for (JsonElement uid : r.params.getAsJsonArray("uids")) {
                JsonObject user = s.user(uid.getAsString());
                if (find(group, uid.getAsString()) != null) continue;
                if (verify) {
                    apply(s, group, me, user);
                } else {
                    join(s, group, user);
                }
            }
            return verify;
        });
        s.route("/group/invitable", r -> {
            JsonObject group = group(s, r);
            JsonArray users = new JsonArray();
            for (JsonElement e : s.list("contacts")) {
                String friend = e.getAsJsonObject().get("friendUid").getAsString();
                if (e.getAsJsonObject().get("userUid").getAsString().equals(r.param("userUid")) && find(group, friend) == null) {
                    JsonObject user = new JsonObject();
                    user.addProperty("userUid", friend);
                    user.add("userNickname", s.user(friend).get("nickname"));
                    users.add(user);
                }
            }
            return users;
        });
        s.route("/group/apply/list", r -> applyPage(s, r));
        s.route("/group/apply/verify", r -> verify(s, r));
    }

    static JsonObject group(StubServer s, StubServer.Request r) throws StubServer.Fail {
        JsonObject group = s.find("groups", "groupId", r.param("groupId"));
        if (group == null) throw new StubServer.Fail(404, "No such group");
        return group;
    }

    static JsonObject find(JsonObject group, String uid) {
        for (JsonElement m : array(group, "members")) {
            if (m.getAsJsonObject().get("userUid").getAsString().equals(uid)) return m.getAsJsonObject();
        }
        return null;
    }

    /** The caller's member entry if its role is at least minRole. */
    static JsonObject member(StubServer.Request r, JsonObject group, int minRole) throws StubServer.Fail {
        JsonObject me = find(group, r.param("userUid"));
        if (me == null) throw new StubServer.Fail(4030, "Not a member of this group");
        if (me.get("role").getAsInt() < minRole) throw new StubServer.Fail(4032, "Only managers may do this");
        return me;
    }

    static JsonObject manager(StubServer s, StubServer.Request r) throws StubServer.Fail {
        JsonObject group = group(s, r);
        member(r, group, 1);
        return group;
    }

    static JsonArray array(JsonObject o, String name) {
        synchronized (o) {
            if (!o.has(name)) o.add(name, new JsonArray());
            return o.getAsJsonArray(name);
        }
    }

    static boolean set(JsonObject o, String key, Object value) {
        synchronized (o) {
            o.add(key, StubServer.GSON.toJsonTree(value));
        }
        return true;
    }

    /** The group as one member sees it. */
    static JsonObject view(StubServer s, JsonObject group, String uid) throws StubServer.Fail {
        JsonObject me = find(group, uid);
        if (me == null) throw new StubServer.Fail(4030, "Not a member of this group");
        JsonObject view = group.deepCopy();
        view.remove("members");
        view.remove("notices");
        view.remove("robots");
        JsonArray members = new JsonArray();
        for (JsonElement m : array(group, "members")) {
            JsonObject member = m.getAsJsonObject().deepCopy();
            JsonObject user = s.user(member.get("userUid").getAsString());
            member.add("userNickname", user.get("nickname"));
            member.add("userAvatar", user.get("avatar"));
            members.add(member);
        }
        view.add("groupMemberList", members);
        view.addProperty("memberCount", members.size());
        view.add("userGroupRole", me.get("role"));
        for (String key : new String[]{"nicknameInGroup", "msgTop", "msgNoPromt"}) {
            if (me.has(key)) view.add(key, me.get(key));
        }
        return view;
    }

    static void join(StubServer s, JsonObject group, JsonObject user) {
        JsonObject member = new JsonObject();
        member.add("userUid", user.get("userUid"));
        member.addProperty("role", 0);
        member.add("nicknameInGroup", user.get("nickname"));
        synchronized (s.state) {
            array(group, "members").add(member);
        }
    }

    /** Takes the members out and tells the others with a 2044 notice. */
    static boolean remove(StubServer s, JsonObject group, List<String> uids) {
        JsonArray operated = new JsonArray();
        synchronized (s.state) {
            for (String uid : uids) {
                array(group, "members").remove(find(group, uid));
                JsonObject u = new JsonObject();
                u.addProperty("uid", uid);
                operated.add(u);
            }
        }
        JsonObject content = new JsonObject();
        content.add("operatedUsers", operated);
        JsonObject msg = message(s, group.get("groupId").getAsString(), group.get("groupId").getAsString(), 1, 100, content.toString());
        msg.addProperty("displayType", 2044);
        deliver(s, msg, uids(group, 0));
        return true;
    }

    static JsonObject message(StubServer s, String fromUid, String targetId, int chatType, int messageType, String content) {
        JsonObject msg = new JsonObject();
        msg.addProperty("fp", s.nextId("n"));
        msg.addProperty("sMsgId", s.nextId("s"));
        msg.addProperty("messageType", messageType);
        msg.addProperty("targetId", targetId);
        msg.addProperty("chatType", chatType);
        msg.addProperty("fromUid", fromUid);
        msg.addProperty("fromRealUid", fromUid);
        msg.addProperty("content", content);
        msg.addProperty("localSendTime", System.currentTimeMillis());
        return msg;
    }

    /** Stores a message the server itself sends and pushes it to these users. */
    static void deliver(StubServer s, JsonObject msg, List<String> uids) {
        synchronized (s.state) {
            s.list("messages").add(msg);
        }
        s.pushTo(uids, msg);
    }

    /** The uids of the members with at least this role. */
    static List<String> uids(JsonObject group, int minRole) {
        List<String> uids = new ArrayList<>();
        for (JsonElement m : array(group, "members")) {
            if (m.getAsJsonObject().get("role").getAsInt() >= minRole) uids.add(m.getAsJsonObject().get("userUid").getAsString());
        }
        return uids;
    }

    static void apply(StubServer s, JsonObject group, JsonObject inviter, JsonObject user) {
        JsonObject apply = new JsonObject();
        apply.addProperty("memreqUuid", s.nextId("R"));
        apply.add("groupId", group.get("groupId"));
        apply.add("groupName", group.get("groupName"));
        apply.add("inviteUserName", s.find("users", "userUid", inviter.get("userUid").getAsString()).get("nickname"));
        apply.add("beInviteUserId", user.get("userUid"));
        apply.add("beInviteUserName", user.get("nickname"));
        apply.add("beInviteUserAvatar", user.get("avatar"));
        apply.addProperty("beStatus", 0);
        synchronized (s.state) {
            s.list("groupApplies").add(apply);
        }
        // The managers hear of it in their system conversation with the join-request account.
        JsonObject text = new JsonObject();
        text.addProperty("mContent", user.get("nickname").getAsString() + " → " + group.get("groupName").getAsString());
        for (String manager : uids(group, 1)) {
            deliver(s, message(s, SYSTEM_UID, manager, 0, 0, text.toString()), List.of(manager));
        }
    }

    /** Requests of the groups the user manages (one group when groupId is given), 0 = waiting only. */
    static JsonObject applyPage(StubServer s, StubServer.Request r) {
        String uid = r.param("userUid");
        boolean all = r.params.get("beStatus").getAsBoolean();
        JsonArray records = new JsonArray();
        synchronized (s.state) {
            for (JsonElement e : s.list("groupApplies")) {
                JsonObject apply = e.getAsJsonObject();
                JsonObject group = s.find("groups", "groupId", apply.get("groupId").getAsString());
                JsonObject me = group == null ? null : find(group, uid);
                if (me != null && me.get("role").getAsInt() > 0 && (all || apply.get("beStatus").getAsInt() == 0)
                        && (r.param("groupId").isEmpty() || r.param("groupId").equals(apply.get("groupId").getAsString()))) {
                    records.add(apply);
                }
            }
        }
        int size = r.params.get("pageSize").getAsInt();
        int from = (r.params.get("pageNumber").getAsInt() - 1) * size;
        JsonArray page = new JsonArray();
        for (int i = from; i < Math.min(from + size, records.size()); i++) page.add(records.get(i));
        JsonObject result = new JsonObject();
        result.add("records", page);
        result.addProperty("total", records.size());
        return result;
    }

    static JsonArray verify(StubServer s, StubServer.Request r) throws StubServer.Fail {
        boolean agree = r.params.get("verfiyStatus").getAsBoolean();
        String uid = r.param("verfiyUserId");
        JsonArray results = new JsonArray();
        for (JsonElement e : r.params.getAsJsonArray("memreqParams")) {
            String uuid = e.getAsJsonObject().get("memreqUuid").getAsString();
            JsonObject apply = s.find("groupApplies", "memreqUuid", uuid);
            JsonObject group = apply == null ? null : s.find("groups", "groupId", apply.get("groupId").getAsString());
            JsonObject me = group == null ? null : find(group, uid);
            boolean ok = me != null && me.get("role").getAsInt() > 0 && apply.get("beStatus").getAsInt() == 0;
            if (ok) {
                set(apply, "beStatus", agree ? 1 : 2);
                if (agree && find(group, apply.get("beInviteUserId").getAsString()) == null) {
                    join(s, group, s.user(apply.get("beInviteUserId").getAsString()));
                }
            }
            JsonObject result = new JsonObject();
            result.addProperty("beStatus", String.valueOf(agree ? 1 : 2));
            result.addProperty(uuid, ok);
            results.add(result);
        }
        return results;
    }
}
