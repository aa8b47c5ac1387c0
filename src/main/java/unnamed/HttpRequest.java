/*
 * Calls the API and turns its JSON envelope into a typed result. post() and get() queue execute()
 * on a shared thread pool, and the outcome is posted back through a main-thread Handler. execute()
 * serializes the RequestApi object with Gson: for GET its fields become the query string, for POST
 * they become a JSON body. readEnvelope() checks the HTTP status and then the envelope's "code",
 * and only then deserializes the whole envelope as the requested type. upload() streams a file and
 * reads the envelope's data as a URL string.
 */
package unnamed;

import android.os.Handler;
import android.os.Looper;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleOwner;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;
import com.torratix.base.http.HttpData;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Type;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.function.LongConsumer;

/**
 * Calls the API server (AppSettings.getBaseUrl() + api.getApi()) on a background thread and hands
 * the reply to the callback on the main thread, unless the owner has been destroyed by then.
 */
public final class HttpRequest {

    /** A reply whose envelope code is not 200. */
    public static class ServerException extends Exception {
        /**
         * The envelope's own "code" value, not the HTTP status.
         */
        private final int code;

        public ServerException(int code, String message) {
            super(message);
            this.code = code;
        }

        public int getCode() {
            return code;
        }
    }

    private static final Gson GSON = new Gson();
    /**
     * A cached pool gives each queued request a thread, reusing idle threads when there are some.
     */
    private static final ExecutorService EXECUTOR = Executors.newCachedThreadPool();
    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    private HttpRequest() {
    }

    public static <T> void post(LifecycleOwner owner, RequestApi api, HttpCallback<T> callback) {
        enqueue(owner, "POST", api, callback);
    }

    public static <T> void get(LifecycleOwner owner, RequestApi api, HttpCallback<T> callback) {
        enqueue(owner, "GET", api, callback);
    }

    private static <T> void enqueue(LifecycleOwner owner, String method, RequestApi api, HttpCallback<T> callback) {
        EXECUTOR.execute(() -> {
            T data = null;
            Exception error = null;
            try {
                // The callback's type is resolved on the worker thread, right before the reply is
                // parsed with it.
                data = execute(method, api, callback.getType());
            } catch (Exception e) {
                error = e;
            }
            // These effectively final copies are what the main-thread lambda captures, since data
            // and error are reassigned above.
            T result = data;
            Exception failure = error;
            MAIN.post(() -> {
                // A null owner always receives the result. Otherwise only a DESTROYED owner drops
                // it; a stopped owner is still called.
                if (owner != null && owner.getLifecycle().getCurrentState() == Lifecycle.State.DESTROYED) return;
                if (failure != null) {
                    callback.onFail(failure);
                } else {
                    callback.onSucceed(result);
                }
            });
        });
    }

    /** Runs the request on the calling thread (not the main one) and reads the envelope as type. */
    public static <T> T execute(String method, RequestApi api, Type type) throws IOException, ServerException {
        // Gson leaves out fields that are null by default, so unset request fields are sent
        // neither as query parameters nor in the body.
        JsonObject fields = GSON.toJsonTree(api).getAsJsonObject();
        StringBuilder url = new StringBuilder(AppSettings.get().getBaseUrl()).append(api.getApi());
        if (method.equals("GET")) {
            // For fields {"page":1,"size":20} this appends "?page=1&size=20"; each key and value
            // is URL-encoded as UTF-8.
            char separator = '?';
            for (Map.Entry<String, JsonElement> e : fields.entrySet()) {
                url.append(separator).append(URLEncoder.encode(e.getKey(), "UTF-8")).append('=')
                        .append(URLEncoder.encode(e.getValue().getAsString(), "UTF-8"));
                separator = '&';
            }
        }
        HttpURLConnection connection = (HttpURLConnection) new URL(url.toString()).openConnection();
        connection.setRequestMethod(method);
        // Only POST writes a body, which is the same field object as JSON; a GET carries its
        // fields in the URL alone.
        if (method.equals("POST")) {
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/json; charset=utf-8");
            try (OutputStream out = connection.getOutputStream()) {
                out.write(fields.toString().getBytes(StandardCharsets.UTF_8));
            }
        }
        return readEnvelope(connection, type);
    }

    /** Uploads a file to the server and returns its download URL; progress gets the bytes sent so far. */
    public static String upload(File file, LongConsumer progress) throws IOException, ServerException {
        HttpURLConnection connection = (HttpURLConnection) new URL(AppSettings.get().getBaseUrl() + "/file/upload?name="
                + URLEncoder.encode(file.getName(), "UTF-8")).openConnection();
        connection.setRequestMethod("POST");
        connection.setDoOutput(true);
        // Fixed-length streaming sends the file's length up front and streams the body without
        // buffering it all in memory.
        connection.setFixedLengthStreamingMode(file.length());
        try (InputStream in = Files.newInputStream(file.toPath()); OutputStream out = connection.getOutputStream()) {
            byte[] buffer = new byte[64 * 1024];
            long sent = 0;
            for (int n; (n = in.read(buffer)) > 0; ) {
                out.write(buffer, 0, n);
                // Progress is cumulative: a 150 KiB file reports 65536, 131072, then 153600.
                progress.accept(sent += n);
            }
        }
        // The envelope's data field holds the uploaded file's download URL.
        HttpData<String> reply = readEnvelope(connection, new TypeToken<HttpData<String>>() { }.getType());
        return reply.getData();
    }

    private static <T> T readEnvelope(HttpURLConnection connection, Type type) throws IOException, ServerException {
        // A non-200 HTTP status becomes a plain IOException, so callers can tell it apart from a
        // ServerException about the envelope code.
        if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
            throw new IOException("HTTP " + connection.getResponseCode());
        }
        String body;
        try (InputStream in = connection.getInputStream()) {
            body = new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
        // The body must be a JSON object with an integer "code"; a body without one throws a
        // runtime exception, which enqueue hands to onFail.
        JsonObject envelope = JsonParser.parseString(body).getAsJsonObject();
        int code = envelope.get("code").getAsInt();
        if (code != 200) {
            // A missing "msg" yields an empty message.
            throw new ServerException(code, envelope.has("msg") ? envelope.get("msg").getAsString() : "");
        }
        // The whole envelope, not just its data, is read as type, which is why HttpCallback falls
        // back to HttpData.
        return GSON.fromJson(envelope, type);
    }
}
