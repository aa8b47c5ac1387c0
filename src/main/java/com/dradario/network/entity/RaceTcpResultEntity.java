package com.dradario.network.entity;

/**
 * The TCP race's winner as "host:port"; empty when no server could be reached.
 */
public class RaceTcpResultEntity {
    private final String url;

    public RaceTcpResultEntity(String url) {
        this.url = url;
    }

    public String getUrl() {
        return url;
    }
}
