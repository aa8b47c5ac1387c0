/*
 * Stand-in navigation service for ConnectConfigManager (NavTcpConfigManager, NetConfigCenter): the HTTP nodes
 * of a region and the IM server list, built from this server's own ports. Plain JSON, no envelope.
 */
package com.torratix.stub.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.nio.charset.StandardCharsets;

final class NavRoutes {

    static void install(StubServer s) {
        s.route("/nav/nodes", request -> {
            JsonObject reply = new JsonObject();
            JsonArray nodes = new JsonArray();
            if (s.state.getAsJsonObject("navigation").getAsJsonArray("regions").contains(new JsonPrimitive(request.param("region")))) {
                JsonObject node = new JsonObject();
                node.addProperty("host", "127.0.0.1");
                node.addProperty("port", s.httpPort());
                nodes.add(node);
            }
            reply.add("nodes", nodes);
            reply.add("fallbackEndpoints", s.state.getAsJsonObject("navigation").getAsJsonArray("fallbackEndpoints"));
            return reply.toString().getBytes(StandardCharsets.UTF_8);
        });
        s.route("/nav/servers", request -> {
            JsonObject reply = new JsonObject();
            reply.add("imServers", endpoints(s.tcpPort()));
            reply.add("httpEndpoints", endpoints(s.httpPort()));
            return reply.toString().getBytes(StandardCharsets.UTF_8);
        });
    }

    private static JsonArray endpoints(int port) {
        JsonObject endpoint = new JsonObject();
        endpoint.addProperty("ip", "127.0.0.1");
        endpoint.addProperty("port", port);
        endpoint.addProperty("active", true);
        JsonArray list = new JsonArray();
        list.add(endpoint);
        return list;
    }
}
