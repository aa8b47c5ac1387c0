/*
 * Builds the request that adds one sticker to the user's collection at /stickers/collect/add.
 * Every setter stores one field and returns this for chaining.
 */
package com.torratix.im.chat.api;

import unnamed.RequestApi;

/** Adds a sticker to the user's collected stickers; replies the collected sticker's id. */
public class StickersCollectAddApi implements RequestApi {
    private String userUid;
    /**
     * The fields mirror StickersBean's key, URLs, width, height and size, so a sticker from the
     * panel can be collected by copying them across.
     */
    private String stickersKey;
    private String contentUrl;
    private String thumbUrl;
    private int width;
    private int height;
    /**
     * A long, like StickersBean's size, while width and height are ints in both classes.
     */
    private long size;

    @Override
    public String getApi() {
        return "/stickers/collect/add";
    }

    public StickersCollectAddApi setUserUid(String userUid) {
        this.userUid = userUid;
        return this;
    }

    public StickersCollectAddApi setStickersKey(String stickersKey) {
        this.stickersKey = stickersKey;
        return this;
    }

    public StickersCollectAddApi setContentUrl(String contentUrl) {
        this.contentUrl = contentUrl;
        return this;
    }

    public StickersCollectAddApi setThumbUrl(String thumbUrl) {
        this.thumbUrl = thumbUrl;
        return this;
    }

    public StickersCollectAddApi setWidth(int width) {
        this.width = width;
        return this;
    }

    public StickersCollectAddApi setHeight(int height) {
        this.height = height;
        return this;
    }

    public StickersCollectAddApi setSize(long size) {
        this.size = size;
        return this;
    }
}
