package com.torratix.imsdk.netty.model;

/** Body of an image message: the picked file and, when given, its thumbnail. */
public class ImageMsgContent {

    private String path;
    private String thumbnailPath;

    public static ImageMsgContent obtain(String path, String thumbnailPath) {
        ImageMsgContent content = new ImageMsgContent();
        content.path = path;
        content.thumbnailPath = thumbnailPath;
        return content;
    }

    public String getPath() {
        return path;
    }
}
