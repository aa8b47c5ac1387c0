/*
 * Holds the server list that a navigation node returns: IM servers with ip, port and an active
 * flag, HTTP endpoints of the same shape, and a nested config with log-upload and crash-report URL
 * lists. No code in this file assigns a field, so every getter can return null and callers check
 * before use; NetworkQualityDetectorImpl, for example, skips a null list and null or inactive
 * servers.
 */
package com.dradario.network.entity;

import java.util.List;

/**
 * The IM server list a navigation node returns: TCP servers to race, HTTP endpoints and the
 * navigation config (log upload and crash report addresses).
 */
public class IMServerListEntity {
    private List<IMServerEndpoint> imServers;
    private List<IMServerEndpoint> httpEndpoints;
    private NavigationMeta navigationMeta;

    public List<IMServerEndpoint> getImServers() {
        return imServers;
    }

    public List<IMServerEndpoint> getHttpEndpoints() {
        return httpEndpoints;
    }

    public NavigationMeta getNavigationMeta() {
        return navigationMeta;
    }

    /**
     * One server address; port is 0 and active is false when not filled in.
     */
    public static class IMServerEndpoint {
        private String ip;
        private int port;
        /**
         * Only servers with this flag set are probed by the quality detector.
         */
        private boolean active;

        public String getIp() {
            return ip;
        }

        public int getPort() {
            return port;
        }

        public boolean isActive() {
            return active;
        }
    }

    /**
     * Wraps the navigation config one level deep, so reaching the URL lists takes
     * getNavigationMeta().getConfig(), and either step may return null.
     */
    public static class NavigationMeta {
        private NavigationConfig config;

        public NavigationConfig getConfig() {
            return config;
        }
    }

    public static class NavigationConfig {
        private List<String> loganUrls;
        private List<String> sentryUrls;

        public List<String> getLoganUrls() {
            return loganUrls;
        }

        public List<String> getSentryUrls() {
            return sentryUrls;
        }
    }
}
