/*
 * Holds one sticker's id, key, file name, content and thumbnail URLs, width, height, byte size and
 * set flag, plus the type and result read for the game stickers.
 */
package com.torratix.im.chat.bean;

/**
 * A sticker of the panel or of "my stickers". Ids "-10001" and "-10002" are the game stickers,
 * sent with their type and result.
 */
public class StickersBean {

    private String id;
    private String stickersKey;
    /**
     * Has a getter only; nothing in this class sets it.
     */
    private String fileName;
    private String contentUrl;
    private String thumbUrl;
    private int width;
    private int height;
    private long size;
    /**
     * The setter is named setIsStickersSet while the getter is isStickersSet.
     */
    private boolean isStickersSet;
    /**
     * type and result have getters only; nothing in this class sets them.
     */
    private int type;
    private int result;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getStickersKey() {
        return stickersKey;
    }

    public void setStickersKey(String stickersKey) {
        this.stickersKey = stickersKey;
    }

    public String getFileName() {
        return fileName;
    }

    public String getContentUrl() {
        return contentUrl;
    }

    public void setContentUrl(String contentUrl) {
        this.contentUrl = contentUrl;
    }

    public String getThumbUrl() {
        return thumbUrl;
    }

    public void setThumbUrl(String thumbUrl) {
        this.thumbUrl = thumbUrl;
    }

    public int getWidth() {
        return width;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public int getHeight() {
        return height;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public long getSize() {
        return size;
    }

    public void setSize(long size) {
        this.size = size;
    }

    public boolean isStickersSet() {
        return isStickersSet;
    }

    public void setIsStickersSet(boolean isStickersSet) {
        this.isStickersSet = isStickersSet;
    }

    public int getType() {
        return type;
    }

    public int getResult() {
        return result;
    }
}
