package com.torratix.imsdk.netty.model;

/** Body of a game sticker (type 21), as read from its GameStickersMessage bytes. */
public class GameStickersMsgContent {

    private int type;
    private int result;
    private String status;

    public static GameStickersMsgContent obtain(int type, int result, String status) {
        GameStickersMsgContent content = new GameStickersMsgContent();
        content.type = type;
        content.result = result;
        content.status = status;
        return content;
    }

    public int getType() {
        return type;
    }

    public int getResult() {
        return result;
    }

    /** "1" once the animation has been played. */
    public String getStatus() {
        return status;
    }
}
