package com.torratix.im.chat.activity;

import android.content.Context;
import android.content.Intent;

/** All the server's stickers (no package chosen); a tap sends one to the chat "chatId". */
public class StickersMallActivity extends StickersPackageActivity {

    public static void start(Context context, String chatId) {
        context.startActivity(new Intent(context, StickersMallActivity.class).putExtra("chatId", chatId));
    }
}
