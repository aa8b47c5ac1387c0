/*
 * Builds a connection configuration for an app by resolving a region, fetching navigation nodes
 * and an IM server list, then choosing HTTP and TCP endpoints with retries. fetchConnectConfig
 * drives the flow: it gets nodes and a server list, unless the caller supplies a list, and then
 * passes that list to executeRacingWithRetry. That method wraps raceIMServersWithRetry, which
 * makes up to two attempts with a jittered backoff between them; if both fail, the outer method
 * clears the app's cache, refetches nodes and the list, and tries once more. One
 * ConnectErrorEntity is threaded through every step and collects failures and error codes. A
 * successful result is applied to the logging and crash-report URLs and then stored as JSON in an
 * MMKV store.
 */
package unnamed;

import android.text.TextUtils;

import com.blankj.utilcode.util.GsonUtils;
import com.blankj.utilcode.util.Utils;
import com.dradario.network.entity.ConnectConfigEntity;
import com.dradario.network.entity.ConnectErrorEntity;
import com.dradario.network.entity.IMServerListEntity;
import com.dradario.network.entity.NavigationNodeEntity;
import com.dradario.network.entity.RaceHttpResultEntity;
import com.dradario.network.entity.RaceTcpResultEntity;
import com.dradario.network.exception.ConnectException;
import com.dradario.network.https.HttpsManager;
import com.dradario.network.quality.NetworkQualityDetectorImpl;
import com.dradario.network.race.base.RaceFailure;
import com.tencent.mmkv.MMKV;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class ConnectConfigManager {
   /**
    * Shared singleton, created lazily by getInstance on the first call.
    */
   public static ConnectConfigManager instance;
   /**
    * Stays null until getKvStore opens it, so access the store through that getter rather than
    * this field.
    */
   public MMKV kvStore;
   /**
    * Reset at the start of every fetchConnectConfig call, so its state covers only the latest
    * request.
    */
   public final ConnectTracker tracker = new ConnectTracker();

   // Exponential backoff capped at maxDelayMs, then stretched by a random jitter factor
   public final long calculateBackoffDelay(int attempt, long initialDelayMs, long maxDelayMs, double multiplier, double jitter) {
      // attempt starts at 1, so the first retry uses initialDelayMs unscaled: with 50 ms and
      // multiplier 1.5, attempt 1 gives 50, attempt 2 gives 75 and attempt 3 gives 112.5.
      double baseDelay = initialDelayMs * Math.pow(multiplier, attempt - 1);
      long cappedDelay = Math.min((long) baseDelay, maxDelayMs);
      // Math.random() is in [0, 1), so the factor is in [1, 1 + jitter). Because jitter is applied
      // after the cap, the result can pass maxDelayMs: a cap of 1000 with jitter 0.2 gives up to
      // 1199 ms.
      double jitterFactor = 1.0d + (Math.random() * jitter);
      // The cast truncates toward zero: 50 ms times a factor of 1.199 gives 59.95, which becomes
      // 59.
      long finalDelay = (long) (cappedDelay * jitterFactor);
      Logger.debug("NetWork->ConnectConfigManager", "calculateBackoffDelay, attempt=" + attempt + ", baseDelay=" + baseDelay + ", maxDelay=" + maxDelayMs + ", finalDelay=" + finalDelay);
      return finalDelay;
   }

   /**
    * Immutable result of one racing round. When success is false, it still carries whatever
    * partial HTTP or TCP result existed at the point of failure.
    */
   public static class RaceOutcome {
      public final RaceTcpResultEntity tcpResult;
      public final RaceHttpResultEntity httpResult;
      public final boolean success;

      public RaceOutcome(RaceTcpResultEntity tcpResult, RaceHttpResultEntity httpResult, boolean success) {
         this.tcpResult = tcpResult;
         this.httpResult = httpResult;
         this.success = success;
      }

      public RaceHttpResultEntity getHttpResult() {
         return this.httpResult;
      }

      public RaceTcpResultEntity getTcpResult() {
         return this.tcpResult;
      }

      public boolean isSuccess() {
         return this.success;
      }
   }

   /**
    * Double-checked creation under the class lock, so concurrent first callers get a single shared
    * instance.
    */
   public static ConnectConfigManager getInstance() {
      if (instance == null) {
         synchronized (ConnectConfigManager.class) {
            if (instance == null) {
               instance = new ConnectConfigManager();
            }
         }
      }
      return instance;
   }

   /**
    * Wipes the whole KV store and every NetConfigCenter cache, not just one app's entries.
    */
   public void clearCache() {
      Logger.info("NetWork->ConnectConfigManager", "clearConnectCache");
      clearConnectConfigCache();
      NetConfigCenter.getInstance().clearAllCache();
   }

   /**
    * Removes only this app's stored config, by passing null to updateConnectConfigCache, plus that
    * app's NetConfigCenter cache. The racing retry path uses this before refetching.
    */
   public void clearCacheForApp(String appId) {
      Logger.info("NetWork->ConnectConfigManager", "clearConnectCache, appId=" + appId);
      updateConnectConfigCache(appId, null);
      NetConfigCenter.getInstance().clearCacheForApp(appId);
   }

   /**
    * A non-null customImServerList skips node and server-list fetching and goes straight to
    * racing. forceRefresh only matters when the list is fetched.
    */
   public ConnectConfigEntity getConnectConfig(String appId, IMServerListEntity customImServerList, boolean forceRefresh) {
      String region = detectRegion();
      return fetchConnectConfig(appId, region, customImServerList, forceRefresh);
   }

   /**
    * Same as getConnectConfig with no custom list, so nodes and the server list are always
    * fetched.
    */
   public ConnectConfigEntity getConnectConfigAutoRegion(String appId, boolean forceRefresh) {
      String region = detectRegion();
      return fetchConnectConfig(appId, region, null, forceRefresh);
   }

   /**
    * Tries the IP-based check first, then the device locale. An exception in either step is logged
    * and the next step runs.
    */
   public final String detectRegion() {
      try {
         String region = detectRegionByIp();
         if (region != null) {
            Logger.debug("NetWork->ConnectConfigManager", "detectRegion by IP: " + region);
            return region;
         }
      } catch (Exception e) {
         Logger.error("NetWork->ConnectConfigManager", "detectRegion by IP failed, e=" + e);
      }
      try {
         String region = detectRegionByLanguage();
         if (region != null) {
            Logger.debug("NetWork->ConnectConfigManager", "detectRegion by language: " + region);
            return region;
         }
      } catch (Exception e) {
         Logger.error("NetWork->ConnectConfigManager", "detectRegion by language failed, e=" + e);
      }
      Logger.debug("NetWork->ConnectConfigManager", "detectRegion default: CN");
      return "US";
   }

   /**
    * Returns only CN or US, with US when the IP check throws.
    */
   public final String detectRegionByIp() {
      try {
         return UrlUtils.isChinaIp() ? "CN" : "US";
      } catch (Exception e) {
         Logger.error("NetWork->ConnectConfigManager", "detectRegion by ip failed, e=" + e);
         return "US";
      }
   }

   /**
    * Maps the default locale to a region: zh gives CN; en with US gives US; en with GB, AU or CA
    * gives EU; de, fr, es, it and ru give EU; ja, ko, th, vi and id give AP. en_IN, for example,
    * matches none of these.
    */
   public final String detectRegionByLanguage() {
      try {
         String language = Locale.getDefault().getLanguage();
         String country = Locale.getDefault().getCountry();
         if ("zh".equals(language)) {
            return "CN";
         }
         if ("en".equals(language)) {
            if ("US".equals(country)) {
               return "US";
            }
            if ("GB".equals(country) || "AU".equals(country) || "CA".equals(country)) {
               return "EU";
            }
         }
         if ("de".equals(language) || "fr".equals(language) || "es".equals(language) || "it".equals(language) || "ru".equals(language)) {
            return "EU";
         }
         if ("ja".equals(language) || "ko".equals(language) || "th".equals(language) || "vi".equals(language) || "id".equals(language)) {
            return "AP";
         }
         // Null tells detectRegion to fall through to its default.
         return null;
      } catch (Exception e) {
         Logger.error("NetWork->ConnectConfigManager", "detectRegionByLanguage failed, e=" + e);
         return null;
      }
   }

   public ConnectConfigEntity fetchConnectConfig(String appId, String region, IMServerListEntity customImServerList, boolean forceRefresh) {
      ConnectConfigEntity result;
      Logger.debug("NetWork->ConnectConfigManager", "=== V3 ConnectConfig Start ===");
      Logger.info("NetWork->ConnectConfigManager", "AppId: " + appId + ", Region: " + region + ", ImServerList: " + customImServerList + ", ForceFresh: " + forceRefresh);
      // Done before any network step, so state left from a previous request does not leak into
      // this one.
      this.tracker.reset();
      // One error entity for the whole request. Every step and retry adds failures and codes to
      // it, and a successful result carries it back to the caller.
      ConnectErrorEntity connectError = new ConnectErrorEntity();
      try {
         List<NavigationNodeEntity> navigationNodes = null;
         if (customImServerList == null) {
            Logger.debug("NetWork->ConnectConfigManager", ">>> Step 1: DNS Resolution & Navigation Nodes");
            // The list contents are never used again below; only the empty-or-null check and the
            // fetch of the server list depend on it.
            navigationNodes = getNavigationNodes(region, connectError);
            if (navigationNodes == null || navigationNodes.isEmpty()) {
               Logger.error("NetWork->ConnectConfigManager", "Step 1 FAILED: No navigation nodes available, errorCode=" + connectError.getErrorCodeBuilder().build());
               throw new ConnectException("Failed to get navigation nodes", connectError);
            }
            Logger.debug("NetWork->ConnectConfigManager", "Step 1 SUCCESS: Got " + navigationNodes.size() + " navigation nodes");
            Logger.debug("NetWork->ConnectConfigManager", ">>> Step 2: IM Server List Fetching");
            // Replaces the caller's null argument, so from here on customImServerList holds the
            // fetched list.
            customImServerList = getOrFreshIMServerList(appId, navigationNodes, region, forceRefresh, connectError);
            if (customImServerList == null) {
               Logger.error("NetWork->ConnectConfigManager", "Step 2 FAILED: No IM server list available, errorCode=" + connectError.getErrorCodeBuilder().build());
               // Sets the initialization error type after the helper has already set it, so the
               // final code reads "00" for this failure.
               connectError.getErrorCodeBuilder().withInitializationErrorType("00");
               throw new ConnectException("Failed to get IM server list", connectError);
            }
            Logger.debug("NetWork->ConnectConfigManager", "Step 2 SUCCESS: Got " + customImServerList.getImServers().size() + " IM servers");
         }
         Logger.debug("NetWork->ConnectConfigManager", ">>> Step 3: Server Racing & Result Building");
         // Racing may itself refresh the nodes and server list once, even when the caller supplied
         // a custom list.
         result = executeRacingAndBuildResult(appId, customImServerList, connectError, region);
         Logger.info("NetWork->ConnectConfigManager", "=== V3 ConnectConfig SUCCESS ===");
         Logger.info("NetWork->ConnectConfigManager", "TCP: " + (result.getRacTcpResult() != null ? result.getRacTcpResult().getUrl() : "null"));
         Logger.info("NetWork->ConnectConfigManager", "HTTP: " + (result.getRacHttpResult() != null ? result.getRacHttpResult().getUrl() : "null"));
         return result;
      } catch (ConnectException e) {
         Logger.error("NetWork->ConnectConfigManager", "V3 ConnectConfig FAILED\uff0cErrorCode: " + connectError.getErrorCodeBuilder().build() + ", Message: " + e.getMessage());
         throw e;
      } catch (Exception e) {
         Logger.error("NetWork->ConnectConfigManager", "V3 ConnectConfig FAILED\uff0cEXCEPTION: " + e.getMessage());
         connectError.getErrorCodeBuilder().withInitializationErrorType("00");
         throw new ConnectException("Unexpected error: " + e.getMessage(), connectError);
      }
   }

   /**
    * Reports failure as null rather than by throwing. Both an empty result and an exception set
    * error type "00", and an exception is also added to the OSS failure list.
    */
   public final List<NavigationNodeEntity> getNavigationNodes(String region, ConnectErrorEntity connectError) {
      Logger.debug("NetWork->ConnectConfigManager", "getNavigationNodes, region=" + region);
      try {
         List<NavigationNodeEntity> nodes = NavTcpConfigManager.getInstance().getNavigationNodes(region, connectError);
         if (nodes != null && !nodes.isEmpty()) {
            Logger.debug("NetWork->ConnectConfigManager", "getNavigationNodes success, nodes count=" + nodes.size());
            return nodes;
         }
         Logger.error("NetWork->ConnectConfigManager", "getNavigationNodes failed, no nodes returned");
         connectError.getErrorCodeBuilder().withInitializationErrorType("00");
         return null;
      } catch (Exception e) {
         Logger.error("NetWork->ConnectConfigManager", "getNavigationNodes exception, e=" + e);
         connectError.getOssFailure().add(new RaceFailure("NetWork->ConnectConfigManager", new RuntimeException("getNavigationNodes exception, e=" + e)));
         connectError.getErrorCodeBuilder().withInitializationErrorType("00");
         return null;
      }
   }

   /**
    * A list whose server collection is null or empty counts as failure, just like a null list or
    * an exception. Callers can therefore rely on a non-null return having at least one server.
    */
   public final IMServerListEntity getOrFreshIMServerList(String appId, List<NavigationNodeEntity> nodes, String region, boolean forceFresh, ConnectErrorEntity connectError) {
      Logger.debug("NetWork->ConnectConfigManager", "getOrFreshIMServerList, appId=" + appId + ", forceFresh=" + forceFresh);
      try {
         IMServerListEntity imServerList = NetConfigCenter.getInstance().getOrFreshIMServerList(appId, nodes, region, forceFresh, connectError);
         if (imServerList != null && imServerList.getImServers() != null && !imServerList.getImServers().isEmpty()) {
            Logger.debug("NetWork->ConnectConfigManager", "getOrFreshIMServerList success, servers count=" + imServerList.getImServers().size());
            return imServerList;
         }
         Logger.error("NetWork->ConnectConfigManager", "getOrFreshIMServerList failed, empty server list");
         connectError.getErrorCodeBuilder().withInitializationErrorType("00");
         return null;
      } catch (Exception e) {
         Logger.error("NetWork->ConnectConfigManager", "getOrFreshIMServerList exception, e=" + e);
         connectError.getOssFailure().add(new RaceFailure("NetWork->ConnectConfigManager", new RuntimeException("getOrFreshIMServerList exception, e=" + e)));
         connectError.getErrorCodeBuilder().withInitializationErrorType("00");
         return null;
      }
   }

   public final ConnectConfigEntity executeRacingAndBuildResult(String appId, IMServerListEntity imServerList, ConnectErrorEntity connectError, String region) {
      // Starts the outer retry counter at 0, which allows exactly one refresh-and-retry round.
      return executeRacingWithRetry(appId, imServerList, connectError, region, 0);
   }

   // On racing failure, refreshes navigation config and the IM server list once before giving up
   public final ConnectConfigEntity executeRacingWithRetry(String appId, IMServerListEntity imServerList, ConnectErrorEntity connectError, String region, int retryCount) {
      try {
         Logger.debug("NetWork->ConnectConfigManager", "executeRacingAndBuildResultWithRetry, step1: IM server racing, attempt=" + (retryCount + 1));
         RaceOutcome raceResult = raceIMServers(appId, imServerList, connectError);
         if (raceResult == null || !raceResult.isSuccess()) {
            Logger.error("NetWork->ConnectConfigManager", "executeRacingAndBuildResultWithRetry, IM server racing failed, attempt=" + (retryCount + 1));
            // With retryCount 0 the refresh round runs; with retryCount 1 the method throws.
            // Together with the two inner attempts, this allows up to four calls to
            // raceIMServersWithRetry.
            if (retryCount < 1) {
               Logger.debug("NetWork->ConnectConfigManager", "executeRacingAndBuildResultWithRetry, retry with fresh navigation config, attempt=" + (retryCount + 1));
               // Drops this app's cached config first, so the refetch below cannot reuse the
               // configuration that just failed.
               clearCacheForApp(appId);
               List<NavigationNodeEntity> freshNodes = getNavigationNodes(region, connectError);
               if (freshNodes == null || freshNodes.isEmpty()) {
                  Logger.error("NetWork->ConnectConfigManager", "executeRacingAndBuildResultWithRetry, failed to get fresh navigation nodes");
                  throw new ConnectException("Failed to get fresh navigation nodes", connectError);
               }
               // forceFresh is true here whatever the caller originally asked for.
               IMServerListEntity freshImServerList = getOrFreshIMServerList(appId, freshNodes, region, true, connectError);
               if (freshImServerList == null) {
                  Logger.error("NetWork->ConnectConfigManager", "executeRacingAndBuildResultWithRetry, failed to get fresh IM server list");
                  throw new ConnectException("Failed to get fresh IM server list", connectError);
               }
               // Recurses with retryCount 1, so a second racing failure reaches the exhausted
               // branch and throws.
               return executeRacingWithRetry(appId, freshImServerList, connectError, region, retryCount + 1);
            }
            Logger.error("NetWork->ConnectConfigManager", "executeRacingAndBuildResultWithRetry, all retries exhausted, IM server racing failed");
            throw new ConnectException("IM server racing failed after all retries", connectError);
         }
         // Reached only on success, which guarantees a non-empty TCP URL; the HTTP result is also
         // non-null on this path.
         RaceTcpResultEntity tcpResult = raceResult.getTcpResult();
         RaceHttpResultEntity httpResult = raceResult.getHttpResult();
         ConnectConfigEntity result = new ConnectConfigEntity();
         result.setRacTcpResult(tcpResult);
         result.setRacHttpResult(httpResult);
         result.setImServerList(imServerList);
         result.setConnectError(connectError);
         // Applied before caching, and an exception that escapes the update calls is caught by
         // their own try blocks, so caching still happens.
         applyNavigationConfig(imServerList);
         // Stores the successful config under this app's key. A later clearCacheForApp call
         // removes it.
         updateConnectConfigCache(appId, result);
         Logger.debug("NetWork->ConnectConfigManager", "Racing SUCCESS: TCP=" + tcpResult.getUrl() + ", HTTP=" + (httpResult != null ? httpResult.getUrl() : "null"));
         return result;
      } catch (ConnectException e) {
         Logger.error("NetWork->ConnectConfigManager", "executeRacingAndBuildResultWithRetry failed, appId=" + appId + ", attempt=" + (retryCount + 1) + ", e=" + e.getMessage());
         throw e;
      } catch (Exception e) {
         Logger.error("NetWork->ConnectConfigManager", "executeRacingAndBuildResultWithRetry unexpected error, appId=" + appId + ", attempt=" + (retryCount + 1) + ", e=" + e);
         connectError.getErrorCodeBuilder().withInitializationErrorType("20");
         throw new ConnectException("Unexpected error: " + e.getMessage(), connectError);
      }
   }

   public final RaceOutcome raceIMServers(String appId, IMServerListEntity imServerList, ConnectErrorEntity connectError) {
      Logger.debug("NetWork->ConnectConfigManager", "raceIMServers start, appId=" + appId);
      // Starts the inner counter at 0; retryRaceAfterFailure with maxRetries 2 allows one more
      // attempt.
      return raceIMServersWithRetry(appId, imServerList, connectError, 0);
   }

   // Picks the HTTP endpoints first, then races TCP endpoints; each failure goes through the backoff retry
   public final RaceOutcome raceIMServersWithRetry(String appId, IMServerListEntity imServerList, ConnectErrorEntity connectError, int retryCount) {
      boolean tcpSuccess;
      boolean httpSuccess;
      RaceHttpResultEntity httpResult;
      // The "/2" matches the maxRetries value of 2 passed to retryRaceAfterFailure below.
      Logger.debug("NetWork->ConnectConfigManager", "raceIMServersWithRetry start, attempt=" + (retryCount + 1) + "/2, appId=" + appId);
      Logger.debug("NetWork->ConnectConfigManager", "raceIMServersWithRetry step1: HTTP racing, attempt=" + (retryCount + 1));
      RaceTcpResultEntity tcpResult = null;
      // A failure in certificate setup is only logged; the HTTP step still runs.
      try {
         HttpsManager.getInstance().initRemoteCertificate();
         Logger.debug("NetWork->ConnectConfigManager", "HTTP racing, initRemoteCertificate success");
      } catch (Exception e) {
         Logger.error("NetWork->ConnectConfigManager", "HTTP racing exception, initRemoteCertificate failed, e=" + e);
      }
      // The HTTP step does not connect to anything. It collects every non-null, active HTTP
      // endpoint as a normalized URL and takes the first one as the primary URL.
      try {
         httpResult = new RaceHttpResultEntity();
         List<String> urlList = new ArrayList<>();
         for (IMServerListEntity.IMServerEndpoint imServer : imServerList.getHttpEndpoints()) {
            if (imServer != null && imServer.isActive()) {
               String url = imServer.getIp() + ":" + imServer.getPort();
               String httpUrl = UrlUtils.buildHttpUrl(url, false);
               String finalUrl = UrlUtils.normalizeUrl(httpUrl);
               urlList.add(finalUrl);
            }
         }
         // If no endpoint is active, get(0) throws. The catch then records an HTTP failure and
         // sets httpResult to null, which leads to the retry path.
         httpResult.setUrl(urlList.get(0));
         httpResult.setUrlList(urlList);
      } catch (Exception e) {
         Logger.error("NetWork->ConnectConfigManager", "HTTP racing exception, e=" + e);
         connectError.getHttpFailure().add(new RaceFailure("NetWork->ConnectConfigManager", new RuntimeException("HTTP racing exception, attempt=" + (retryCount + 1) + ", e=" + e)));
         httpResult = null;
      }
      // Success requires a non-empty primary URL, not just a non-null result.
      if (httpResult != null && !TextUtils.isEmpty(httpResult.getUrl())) {
         httpSuccess = true;
      } else {
         httpSuccess = false;
      }
      if (!httpSuccess) {
         Logger.warn("NetWork->ConnectConfigManager", "raceIMServersWithRetry failed, HTTP racing failed, attempt=" + (retryCount + 1) + ", httpResult=" + (httpResult != null ? httpResult.getUrl() : "null"));
         // Retry settings: up to 2 attempts, an initial delay of 50 ms, a cap of 1000 ms, a
         // multiplier of 1.5 and jitter of 0.2. The HTTP result is passed so the failure outcome
         // can carry it.
         return retryRaceAfterFailure("HTTP", httpResult, null, retryCount, 2, 50L, 1000L, 1.5d, 0.2d, appId, imServerList, connectError);
      }
      Logger.debug("NetWork->ConnectConfigManager", "raceIMServersWithRetry step2: TCP racing, attempt=" + (retryCount + 1));
      try {
         // A new racer is built for each attempt; an exception leaves tcpResult null and is
         // recorded in the TCP failure list.
         tcpResult = new TcpRacer(appId, imServerList, connectError).race();
      } catch (Exception e) {
         Logger.error("NetWork->ConnectConfigManager", "TCP racing exception, e=" + e);
         connectError.getTcpFailure().add(new RaceFailure("NetWork->ConnectConfigManager", new RuntimeException("TCP racing exception, attempt=" + (retryCount + 1) + ", e=" + e)));
      }
      if (tcpResult != null && !TextUtils.isEmpty(tcpResult.getUrl())) {
         tcpSuccess = true;
      } else {
         tcpSuccess = false;
      }
      if (tcpSuccess) {
         Logger.debug("NetWork->ConnectConfigManager", "raceIMServersWithRetry success, attempt=" + (retryCount + 1) + ", httpWinner=" + httpResult.getUrl() + ", tcpWinner=" + tcpResult.getUrl());
         // Read before the sub-module code is overwritten, and computeResultCode reads the same
         // prefix again. For example, a sub-module code of "61" with a non-fallback winner becomes
         // "63".
         String category = getErrorCategory(connectError);
         String resultCode = computeResultCode(tcpResult, imServerList, connectError);
         // On success the sub-module becomes category plus result code, and any earlier error type
         // is cleared, so failures from previous attempts no longer appear in the type field.
         connectError.getErrorCodeBuilder().withInitializationSubModule(category + resultCode).clearInitializationErrorType();
         return new RaceOutcome(tcpResult, httpResult, true);
      }
      Logger.warn("NetWork->ConnectConfigManager", "raceIMServersWithRetry failed, TCP racing failed, attempt=" + (retryCount + 1) + ", tcpResult=" + (tcpResult != null ? tcpResult.getUrl() : "null"));
      // HTTP has already succeeded here, but the failure outcome passes null for HTTP and keeps
      // only the TCP result.
      return retryRaceAfterFailure("TCP", null, tcpResult, retryCount, 2, 50L, 1000L, 1.5d, 0.2d, appId, imServerList, connectError);
   }

   /**
    * Retries only while retryCount is below maxRetries - 1. With maxRetries 2, that means once,
    * from retryCount 0. After that, a failure outcome is returned and the outer method decides
    * whether to refresh.
    */
   public final RaceOutcome retryRaceAfterFailure(String failureType, RaceHttpResultEntity httpResult, RaceTcpResultEntity tcpResult, int retryCount, int maxRetries, long initialDelayMs, long maxDelayMs, double multiplier, double jitter, String appId, IMServerListEntity imServerList, ConnectErrorEntity connectError) {
      if (retryCount < maxRetries - 1) {
         int nextRetryCount = retryCount + 1;
         // The delay for nextRetryCount 1 with the default settings is 50 ms times a factor in [1,
         // 1.2), which gives 50 to 59 ms.
         long delay = calculateBackoffDelay(nextRetryCount, initialDelayMs, maxDelayMs, multiplier, jitter);
         Logger.debug("NetWork->ConnectConfigManager", "raceIMServersWithRetry retry after " + failureType + " failure, delay=" + delay + "ms, attempt=" + nextRetryCount);
         try {
            Thread.sleep(delay);
            return raceIMServersWithRetry(appId, imServerList, connectError, nextRetryCount);
         } catch (InterruptedException e) {
            // Restores the interrupt flag before returning null. executeRacingWithRetry treats
            // null the same as an unsuccessful outcome.
            Thread.currentThread().interrupt();
            Logger.warn("NetWork->ConnectConfigManager", "raceIMServersWithRetry interrupted, attempt=" + nextRetryCount);
            return null;
         }
      }
      Logger.error("NetWork->ConnectConfigManager", "raceIMServersWithRetry failed, all attempts exhausted after " + failureType + " failure, need to refresh navigation config, errorCode=" + connectError.getErrorCodeBuilder().build());
      // Only set an error type if none was recorded yet
      if ("".equals(connectError.getErrorCodeBuilder().getErrorTypeCode())) {
         if ("HTTP".equals(failureType)) {
            // HTTP exhaustion records type "10" and TCP exhaustion records "20", but only when no
            // type is already set.
            connectError.getErrorCodeBuilder().withInitializationErrorType("10");
         } else {
            connectError.getErrorCodeBuilder().withInitializationErrorType("20");
         }
      }
      return new RaceOutcome(tcpResult, httpResult, false);
   }

   /**
    * Returns "0" when there is no TCP winner, "8" or "9" when the winner matches a fallback
    * endpoint for the region (CN or other), "3" when the error category is "6", and "1" in every
    * other case.
    */
   public final String computeResultCode(RaceTcpResultEntity tcpResult, IMServerListEntity imServerList, ConnectErrorEntity connectError) {
      if (tcpResult == null || imServerList == null) {
         return "0";
      }
      String winnerUrl = tcpResult.getUrl();
      if (TextUtils.isEmpty(winnerUrl)) {
         return "0";
      }
      // Detects the region again instead of using the region the request was made with.
      String region = detectRegion();
      boolean isFallback = isFromFallbackEndpoints(winnerUrl, region);
      if (isFallback) {
         return "CN".equalsIgnoreCase(region) ? "8" : "9";
      }
      String prefix = getErrorCategory(connectError);
      if ("5".equals(prefix)) {
         return "1";
      }
      if ("6".equals(prefix)) {
         return "3";
      }
      if ("4".equals(prefix)) {
         return "1";
      }
      return "1";
   }

   /**
    * Looks up the fallback endpoint list for the region and reports whether the winning URL
    * contains any non-empty entry. A missing list or an exception counts as no match.
    */
   public final boolean isFromFallbackEndpoints(String winnerUrl, String region) {
      if (TextUtils.isEmpty(winnerUrl)) {
         return false;
      }
      try {
         List<String> fallbackEndpoints = NavTcpConfigManager.getInstance().getFallbackEndpointsByRegion(region);
         if (fallbackEndpoints != null && !fallbackEndpoints.isEmpty()) {
            for (String fallback : fallbackEndpoints) {
               // Matching is by substring, so a fallback entry that appears anywhere inside the
               // winner URL counts as a match.
               if (!TextUtils.isEmpty(fallback) && winnerUrl.contains(fallback)) {
                  Logger.debug("NetWork->ConnectConfigManager", "isFromFallbackEndpoints, url=" + winnerUrl + " matches fallback=" + fallback);
                  return true;
               }
            }
            return false;
         }
         return false;
      } catch (Exception e) {
         Logger.error("NetWork->ConnectConfigManager", "isFromFallbackEndpoints failed, url=" + winnerUrl + ", region=" + region + ", e=" + e);
         return false;
      }
   }

   /**
    * Returns the first character of the sub-module code only when the code is at least two
    * characters long: "61" gives "6", while "6", an empty code or null give "0".
    */
   public final String getErrorCategory(ConnectErrorEntity connectError) {
      String subModuleCode = connectError.getErrorCodeBuilder().getSubModuleCode();
      if (subModuleCode != null && subModuleCode.length() > 1) {
         return subModuleCode.substring(0, 1);
      }
      return "0";
   }

   /**
    * An empty appId is ignored. A null config removes the entry, and any other config is saved as
    * Gson JSON. Failures are logged, not thrown.
    */
   public final synchronized void updateConnectConfigCache(String appId, ConnectConfigEntity connectConfig) {
      if (TextUtils.isEmpty(appId)) {
         return;
      }
      try {
         // The appId is appended directly: appId "a1" gives the key "connect_config_v3a1".
         String cacheKey = "connect_config_v3" + appId;
         if (connectConfig == null) {
            getKvStore().remove(cacheKey);
            Logger.debug("NetWork->ConnectConfigManager", "updateConnectConfigCache, remove cache, appId=" + appId);
         } else {
            String json = GsonUtils.toJson(connectConfig);
            getKvStore().putString(cacheKey, json);
            Logger.debug("NetWork->ConnectConfigManager", "updateConnectConfigCache, save cache, appId=" + appId);
         }
      } catch (Exception e) {
         Logger.error("NetWork->ConnectConfigManager", "updateConnectConfigCache failed, appId=" + appId + ", e=" + e);
      }
   }

   /**
    * Replaces whatever detector NetConfigCenter holds with a new one, then starts it through the
    * center's getter. Any exception is logged and swallowed.
    */
   public void startNetworkQualityDetection(IMServerListEntity imServerList) {
      try {
         Logger.debug("NetWork->ConnectConfigManager", ">>> Start NetworkQualityDetector");
         NetworkQualityDetectorImpl detector = new NetworkQualityDetectorImpl(Utils.getApp().getApplicationContext());
         NetConfigCenter.getInstance().setQualityDetector(detector);
         if (NetConfigCenter.getInstance().getQualityDetector() != null) {
            NetConfigCenter.getInstance().getQualityDetector().startDetection(imServerList);
         }
      } catch (Exception e) {
         Logger.error("NetWork->ConnectConfigManager", "startNetworkQualityDetection exception, e=" + e);
      }
   }

   /**
    * Stops the current detector and detaches its listener, then unregisters it. The unregister
    * runs even when no detector was set.
    */
   public void stopNetworkQualityDetection() {
      Logger.debug("NetWork->ConnectConfigManager", ">>> Stop NetworkQualityDetector");
      if (NetConfigCenter.getInstance().getQualityDetector() != null) {
         NetConfigCenter.getInstance().getQualityDetector().stopDetection();
         NetConfigCenter.getInstance().getQualityDetector().setDetectionListener(null);
      }
      NetConfigCenter.getInstance().setQualityDetector(null);
   }

   /**
    * clearAll removes every key in this MMKV store, not just the connect_config_v3 entries.
    */
   public final void clearConnectConfigCache() {
      synchronized (this) {
         try {
            getKvStore().clearAll();
            getKvStore().clearMemoryCache();
            Logger.debug("NetWork->ConnectConfigManager", "clearConnectConfigCache success");
         } catch (Exception e) {
            Logger.error("NetWork->ConnectConfigManager", "clearConnectConfigCache failed, e=" + e);
         }
      }
   }

   /**
    * Uses only the first Logan URL and the first Sentry URL from the navigation config. Each
    * update is guarded on its own, so a failure in one does not skip the other.
    */
   public final void applyNavigationConfig(IMServerListEntity imServerList) {
      if (imServerList == null || imServerList.getNavigationMeta() == null || imServerList.getNavigationMeta().getConfig() == null) {
         return;
      }
      IMServerListEntity.NavigationConfig config = imServerList.getNavigationMeta().getConfig();
      String loganUrl = null;
      if (config.getLoganUrls() != null && !config.getLoganUrls().isEmpty()) {
         loganUrl = config.getLoganUrls().get(0);
      }
      String sentryUrl = null;
      if (config.getSentryUrls() != null && !config.getSentryUrls().isEmpty()) {
         sentryUrl = config.getSentryUrls().get(0);
      }
      if (!TextUtils.isEmpty(loganUrl)) {
         try {
            LoganUrlConfig.updateUrl(loganUrl);
            Logger.debug("NetWork->ConnectConfigManager", "Logan URL updated: " + loganUrl);
         } catch (Exception e) {
            Logger.warn("NetWork->ConnectConfigManager", "Failed to update Logan config: " + e.getMessage());
         }
      }
      if (!TextUtils.isEmpty(sentryUrl)) {
         try {
            SentryConfig.updateDsn(sentryUrl);
            Logger.debug("NetWork->ConnectConfigManager", "Sentry DSN updated: " + sentryUrl);
         } catch (Exception e) {
            Logger.warn("NetWork->ConnectConfigManager", "Failed to update Record config: " + e.getMessage());
         }
      }
   }

   /**
    * Opens the store with id "KV_Network_V3" on first use. The method is synchronized on this
    * instance, so concurrent first callers open it only once.
    */
   public final synchronized MMKV getKvStore() {
      if (this.kvStore == null) {
         synchronized (MMKV.class) {
            this.kvStore = MMKV.mmkvWithID("KV_Network_V3");
         }
      }
      return this.kvStore;
   }
}
