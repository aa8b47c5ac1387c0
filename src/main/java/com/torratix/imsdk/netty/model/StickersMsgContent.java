/*
 * Describes one sticker for a type 12 message: its key, file name, thumbnail and full image
 * addresses, pixel size, byte size and whether it belongs to a sticker set. It is built with
 * obtain and read back from JSON through MsgBean.getStickersMsgContent.
 */
package com.torratix.imsdk.netty.model;

/** Body of a stickers message (type 12). */
public class StickersMsgContent {

    private String id;
    private String fileName;
    private String thumbImg;
    private String img;
    private int width;
    private int height;
    private long size;
    private boolean isStickersSet;

    /**
     * Gson uses field names, so the JSON keys are id, thumbImg and img, not stickersKey, thumbUrl
     * and contentUrl.
     */
    public static StickersMsgContent obtain(String stickersKey, String fileName, String thumbUrl, String contentUrl,
                                            int width, int height, long size, boolean isStickersSet) {
        StickersMsgContent content = new StickersMsgContent();
        content.id = stickersKey;
        content.fileName = fileName;
        content.thumbImg = thumbUrl;
        content.img = contentUrl;
        content.width = width;
        content.height = height;
        content.size = size;
        content.isStickersSet = isStickersSet;
        return content;
    }

    public String getId() {
        return id;
    }

    public String getImg() {
        return img;
    }

    public String getThumbImg() {
        return thumbImg;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    public long getSize() {
        return size;
    }

    public boolean isStickersSet() {
        return isStickersSet;
    }
}
