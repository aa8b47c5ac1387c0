package com.torratix.imsdk.netty.model;

import java.io.File;

/** Body of a file message: the file's name and size in bytes (and the sender's local path). */
public class FileMsgContent {

    private String path;
    private String fileName;
    private long size;

    public static FileMsgContent obtain(String path) {
        FileMsgContent content = new FileMsgContent();
        File file = new File(path);
        content.path = path;
        content.fileName = file.getName();
        content.size = file.length();
        return content;
    }

    public String getPath() {
        return path;
    }

    public String getFileName() {
        return fileName;
    }

    public long getSize() {
        return size;
    }
}
