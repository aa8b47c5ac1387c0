/*
 * Stand-in API server routes: the signed-in user's profile and boot info (config flags).
 */
package com.torratix.stub.server;

final class UserRoutes {

    static void install(StubServer s) {
        s.route("/user/info", request -> s.user(request.param("userUid")));
        s.route("/user/boot", request -> {
            s.user(request.param("userUid"));
            return s.state.get("boot");
        });
    }
}
