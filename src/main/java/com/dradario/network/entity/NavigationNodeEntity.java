package com.dradario.network.entity;

/**
 * One navigation node: an HTTP host that hands out the IM server list.
 */
public class NavigationNodeEntity {
    private String host;
    private int port;

    public String getHost() {
        return host;
    }

    public int getPort() {
        return port;
    }
}
