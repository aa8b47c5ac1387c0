/*
 * Stand-in API server routes: file upload (POST /file/upload?name=..., raw bytes; data = the file's
 * URL) and download (GET /file/<id>/<name>). Files are kept in memory.
 */
package com.torratix.stub.server;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

final class FileRoutes {

    static void install(StubServer s) {
        Map<String, byte[]> files = new ConcurrentHashMap<>();
        s.route("/file/upload", request -> {
            String id = s.nextId("f");
            files.put(id, request.body);
            return s.baseUrl() + "/file/" + id + "/" + request.param("name");
        });
        s.route("/file/", request -> {
            byte[] bytes = files.get(request.path.split("/")[2]);
            if (bytes == null) throw new StubServer.Fail(404, "No such file");
            return bytes;
        });
    }
}
