/*
 * Holds the HTTP race result: the chosen url plus the list of candidate URLs, both null until set.
 */
package com.dradario.network.entity;

import java.util.List;

public class RaceHttpResultEntity {
    private String url;
    private List<String> urlList;

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void setUrlList(List<String> urlList) {
        this.urlList = urlList;
    }
}
