/*
 * getNavigationNodes fetches one JSON document for a region from the configured base URL, returns
 * its node list and remembers any fallback endpoint list in it under that region for
 * getFallbackEndpointsByRegion. getJson is the shared blocking HTTP GET that NetConfigCenter also
 * uses.
 */
package unnamed;

import com.blankj.utilcode.util.GsonUtils;
import com.dradario.network.entity.ConnectErrorEntity;
import com.dradario.network.entity.NavigationNodeEntity;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Asks the configured server for the navigation nodes of a region and keeps the region's
 * fallback TCP endpoints that come with them.
 */
public class NavTcpConfigManager {
    private static final NavTcpConfigManager INSTANCE = new NavTcpConfigManager();
    private final Map<String, List<String>> fallbackEndpoints = new ConcurrentHashMap<>();

    public static NavTcpConfigManager getInstance() {
        return INSTANCE;
    }

    public List<NavigationNodeEntity> getNavigationNodes(String region, ConnectErrorEntity connectError) throws IOException {
        Navigation navigation = getJson(AppSettings.get().getBaseUrl() + "/nav/nodes?region=" + region, Navigation.class);
        // A reply without fallbacks keeps the region's earlier list.
        if (navigation.fallbackEndpoints != null) {
            fallbackEndpoints.put(region, navigation.fallbackEndpoints);
        }
        return navigation.nodes;
    }

    public List<String> getFallbackEndpointsByRegion(String region) {
        // Null for a region never fetched with fallbacks.
        return fallbackEndpoints.get(region);
    }

    static <T> T getJson(String url, Class<T> type) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        // Both connecting and reading give up after five seconds with an IOException.
        connection.setConnectTimeout(5000);
        connection.setReadTimeout(5000);
        try (Reader reader = new InputStreamReader(connection.getInputStream(), StandardCharsets.UTF_8)) {
            return GsonUtils.fromJson(reader, type);
        } finally {
            // Runs after success or failure, so the connection is released either way.
            connection.disconnect();
        }
    }

    static class Navigation {
        /**
         * Filled by Gson from the reply's "nodes" and "fallbackEndpoints" fields.
         */
        List<NavigationNodeEntity> nodes;
        List<String> fallbackEndpoints;
    }
}
