/*
 * Exercises ConnectConfigManager's automatic region selection against local servers. The manager
 * finds its navigation service through the im.http.port system property. Each test either starts a
 * StubServer or a small in-test HttpServer whose /nav/servers reply is scripted one list per
 * request. IM endpoints are plain loopback sockets: open ones accept connections and closed ones
 * refuse them. That lets the tests drive the TCP race to a winner, to a refresh and retry, or to a
 * failure. The tests then check the returned config or the ConnectException's error codes, failure
 * lists and cached preferences.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.content.SharedPreferences;

import androidx.test.core.app.ApplicationProvider;

import com.blankj.utilcode.util.Utils;
import com.dradario.network.entity.ConnectConfigEntity;
import com.dradario.network.exception.ConnectException;
import com.google.gson.JsonArray;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.torratix.stub.server.StubServer;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ConnectConfigManagerTest {

    /**
     * Listening sockets that back the live endpoints; they must stay open until tearDown so TCP
     * connects to them succeed.
     */
    private final List<ServerSocket> liveServers = new ArrayList<>();
    // IM server lists the in-test navigation node hands out, one per request (the last one repeats)
    private final List<String> serverLists = new ArrayList<>();
    /**
     * Counts /nav/servers requests and also picks which scripted list to return next.
     */
    private int serverListRequests;
    private StubServer server;
    private HttpServer navigationNode;

    @Before
    public void setUp() {
        Utils.init(ApplicationProvider.getApplicationContext());
        // Clearing the singleton gives each test a new manager, so nothing held in memory from an
        // earlier test is reused.
        ConnectConfigManager.instance = null;
    }

    @After
    public void tearDown() throws IOException {
        // Cleared first so the next test cannot pick up a port from this one.
        System.clearProperty("im.http.port");
        if (server != null) {
            server.stop();
        }
        if (navigationNode != null) {
            navigationNode.stop(0);
        }
        for (ServerSocket live : liveServers) {
            live.close();
        }
    }

    @Test
    public void racesToTheStandInRelayAndCachesTheConfigUntilCleared() throws IOException {
        startStandIn();

        // The app id is part of the cache key, so each test uses its own id to stay separate from
        // the others.
        ConnectConfigEntity config = ConnectConfigManager.getInstance().getConnectConfigAutoRegion("app1", false);

        String winner = "127.0.0.1:" + server.tcpPort();
        assertEquals(winner, config.getRacTcpResult().getUrl());
        assertEquals(server.baseUrl(), config.getRacHttpResult().getUrl());
        assertEquals("01", config.getConnectError().getErrorCodeBuilder().build());
        SharedPreferences store = ApplicationProvider.getApplicationContext().getSharedPreferences("KV_Network_V3", 0);
        // The winning config is stored under the "KV_Network_V3" preferences with the key
        // "connect_config_v3" followed by the app id.
        assertTrue(store.getString("connect_config_v3app1", "").contains(winner));

        ConnectConfigManager.getInstance().clearCacheForApp("app1");

        assertNull(store.getString("connect_config_v3app1", null));
    }

    @Test
    public void winnerFromTheRegionFallbackGivesResultCode9() throws IOException {
        startStandIn();
        JsonArray fallback = new JsonArray();
        fallback.add("127.0.0.1:" + server.tcpPort());
        // Adds the stub's own TCP address to the navigation fallback list, so a winner can come
        // from that list; that case has sub-module code "09".
        server.state.getAsJsonObject("navigation").add("fallbackEndpoints", fallback);

        ConnectConfigEntity config = ConnectConfigManager.getInstance().getConnectConfigAutoRegion("app2", true);

        assertEquals("09", config.getConnectError().getErrorCodeBuilder().getSubModuleCode());
    }

    @Test
    public void firstOfTwoLiveServersWinsOverADeadOne() throws IOException {
        String live1 = liveEndpoint();
        String live2 = liveEndpoint();
        startNavigationNode(serverList(live1, deadEndpoint(), live2));

        String winner = ConnectConfigManager.getInstance().getConnectConfigAutoRegion("app3", true).getRacTcpResult().getUrl();

        // Both live sockets accept connections, so the race may pick either one; only the dead one
        // must lose.
        assertTrue(winner, winner.equals(live1) || winner.equals(live2));
    }

    @Test
    public void emptyServerListFailsWithErrorType00() throws IOException {
        startNavigationNode("{\"imServers\":[]}");
        try {
            ConnectConfigManager.getInstance().getConnectConfigAutoRegion("app4", true);
            fail();
        } catch (ConnectException e) {
            assertEquals("Failed to get IM server list", e.getMessage());
            assertEquals("00", e.getConnectError().getErrorCodeBuilder().getErrorTypeCode());
        }
    }

    @Test
    public void racingFailureRefreshesTheServerListAndRetriesOnce() throws IOException {
        String live = liveEndpoint();
        // The first request gets a list with only a dead server; the refresh gets the live one.
        startNavigationNode(serverList(deadEndpoint()), serverList(live));

        ConnectConfigEntity config = ConnectConfigManager.getInstance().getConnectConfigAutoRegion("app5", true);

        assertEquals(live, config.getRacTcpResult().getUrl());
        assertEquals(2, serverListRequests);
        // two backed-off attempts on the dead server before the refresh
        assertEquals(2, config.getConnectError().getTcpFailure().size());
        // A success after the retry leaves the error type code empty, even though the TCP failures
        // were recorded.
        assertEquals("", config.getConnectError().getErrorCodeBuilder().getErrorTypeCode());
    }

    @Test
    public void racingThatStillFailsAfterTheRetryGivesErrorType20() throws IOException {
        // A single scripted list is repeated, so the retry sees the same dead server. That makes 2
        // requests, and 2 failed attempts on each gives 4 TCP failures.
        startNavigationNode(serverList(deadEndpoint()));
        try {
            ConnectConfigManager.getInstance().getConnectConfigAutoRegion("app6", true);
            fail();
        } catch (ConnectException e) {
            assertEquals(2, serverListRequests);
            assertEquals(4, e.getConnectError().getTcpFailure().size());
            assertEquals("20", e.getConnectError().getErrorCodeBuilder().getErrorTypeCode());
        }
    }

    @Test
    public void noActiveHttpEndpointGivesErrorType10() throws IOException {
        // The IM server is live, but the empty httpEndpoints list leaves no HTTP endpoint to use.
        startNavigationNode("{\"imServers\":[" + endpoint(liveEndpoint()) + "],\"httpEndpoints\":[]}");
        try {
            ConnectConfigManager.getInstance().getConnectConfigAutoRegion("app7", true);
            fail();
        } catch (ConnectException e) {
            assertEquals("10", e.getConnectError().getErrorCodeBuilder().getErrorTypeCode());
            assertFalse(e.getConnectError().getHttpFailure().isEmpty());
        }
    }

    private void startStandIn() throws IOException {
        server = StubServer.start(0, 0);
        // Points the manager at the StubServer's HTTP port through the same property the
        // navigation node uses.
        System.setProperty("im.http.port", String.valueOf(server.httpPort()));
    }

    private void startNavigationNode(String... lists) throws IOException {
        serverLists.addAll(List.of(lists));
        // Port 0 binds a free ephemeral port, which is read back on the next line.
        navigationNode = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        int port = navigationNode.getAddress().getPort();
        // The single node returned is this same server, so the follow-up /nav/servers request
        // comes back here.
        navigationNode.createContext("/nav/nodes", exchange ->
                reply(exchange, "{\"nodes\":[{\"host\":\"127.0.0.1\",\"port\":" + port + "}],\"fallbackEndpoints\":[]}"));
        navigationNode.createContext("/nav/servers", exchange ->
                reply(exchange, serverLists.get(Math.min(serverListRequests++, serverLists.size() - 1))));
        navigationNode.start();
        System.setProperty("im.http.port", String.valueOf(port));
    }

    private static String serverList(String... imServers) {
        List<String> endpoints = new ArrayList<>();
        for (String imServer : imServers) {
            endpoints.add(endpoint(imServer));
        }
        return "{\"imServers\":[" + String.join(",", endpoints) + "],\"httpEndpoints\":[" + endpoint("127.0.0.1:80") + "]}";
    }

    private static String endpoint(String hostPort) {
        String[] parts = hostPort.split(":");
        return "{\"ip\":\"" + parts[0] + "\",\"port\":" + parts[1] + ",\"active\":true}";
    }

    private String liveEndpoint() throws IOException {
        ServerSocket live = new ServerSocket(0, 50, InetAddress.getByName("127.0.0.1"));
        liveServers.add(live);
        return "127.0.0.1:" + live.getLocalPort();
    }

    private static String deadEndpoint() throws IOException {
        // The socket is bound and closed right away, which leaves a loopback port with nothing
        // listening, so connections to it are refused.
        try (ServerSocket closed = new ServerSocket(0, 50, InetAddress.getByName("127.0.0.1"))) {
            return "127.0.0.1:" + closed.getLocalPort();
        }
    }

    private static void reply(HttpExchange exchange, String json) throws IOException {
        byte[] bytes = json.getBytes(StandardCharsets.UTF_8);
        // The length sent is the UTF-8 byte count, which can differ from the string's character
        // count.
        exchange.sendResponseHeaders(200, bytes.length);
        exchange.getResponseBody().write(bytes);
        exchange.close();
    }
}
