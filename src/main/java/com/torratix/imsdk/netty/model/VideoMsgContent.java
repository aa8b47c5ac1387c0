package com.torratix.imsdk.netty.model;

/** Body of a video message: the picked file and its thumbnail. */
public class VideoMsgContent {

    private String path;
    private String thumbnailPath;

    public static VideoMsgContent obtain(String path, String thumbnailPath) {
        VideoMsgContent content = new VideoMsgContent();
        content.path = path;
        content.thumbnailPath = thumbnailPath;
        return content;
    }

    public String getPath() {
        return path;
    }

    public String getThumbnailPath() {
        return thumbnailPath;
    }
}
