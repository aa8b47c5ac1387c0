/*
 * getOrFreshIMServerList serves an app's IM server list from a per-app cache, or asks each
 * navigation node in turn and caches the first reply; clearAllCache and clearCacheForApp make the
 * next call fetch again. The quality detector is only stored and handed back here.
 */
package unnamed;

import com.dradario.network.entity.ConnectErrorEntity;
import com.dradario.network.entity.IMServerListEntity;
import com.dradario.network.entity.NavigationNodeEntity;
import com.dradario.network.quality.NetworkQualityDetectorImpl;
import com.dradario.network.race.base.RaceFailure;

import java.io.IOException;
import java.net.URLEncoder;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Fetches and caches, per app, the IM server list from the first navigation node that answers;
 * holds the running network quality detector.
 */
public class NetConfigCenter {
    private static final NetConfigCenter INSTANCE = new NetConfigCenter();
    private final Map<String, IMServerListEntity> imServerLists = new ConcurrentHashMap<>();
    /**
     * Volatile so a detector set on one thread is seen by readers on others.
     */
    private volatile NetworkQualityDetectorImpl qualityDetector;

    public static NetConfigCenter getInstance() {
        return INSTANCE;
    }

    public void clearAllCache() {
        imServerLists.clear();
    }

    public void clearCacheForApp(String appId) {
        imServerLists.remove(appId);
    }

    public IMServerListEntity getOrFreshIMServerList(String appId, List<NavigationNodeEntity> nodes, String region, boolean forceFresh, ConnectErrorEntity connectError) throws IOException {
        IMServerListEntity cached = imServerLists.get(appId);
        // forceFresh skips the cache but does not clear it, so when every node fails the old entry
        // is still there for later calls.
        if (cached != null && !forceFresh) {
            return cached;
        }
        // Nodes are tried in list order; an empty list returns null at once.
        for (NavigationNodeEntity node : nodes) {
            String url = "http://" + node.getHost() + ":" + node.getPort() + "/nav/servers?appId=" + URLEncoder.encode(appId, "UTF-8") + "&region=" + region;
            try {
                IMServerListEntity imServerList = NavTcpConfigManager.getJson(url, IMServerListEntity.class);
                imServerLists.put(appId, imServerList);
                return imServerList;
            } catch (IOException e) {
                Logger.warn("NetWork->NetConfigCenter", "getOrFreshIMServerList failed, url=" + url + ", e=" + e);
                connectError.getOssFailure().add(new RaceFailure(url, e));
            }
        }
        // Null when no node answered.
        return null;
    }

    public NetworkQualityDetectorImpl getQualityDetector() {
        return qualityDetector;
    }

    public void setQualityDetector(NetworkQualityDetectorImpl qualityDetector) {
        this.qualityDetector = qualityDetector;
    }
}
