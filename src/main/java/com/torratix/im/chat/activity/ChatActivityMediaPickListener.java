/*
 * Passes media chosen in the picker to the chat screen that created it, so the chat can send them.
 */
package com.torratix.im.chat.activity;

import com.luck.picture.lib.entity.LocalMedia;

import java.util.ArrayList;

import unnamed.MediaPicker;

/** Sends what the picker returns into the chat. */
public class ChatActivityMediaPickListener implements MediaPicker.OnMediaPickListener {
    private final ChatActivity<?> activity;

    public ChatActivityMediaPickListener(ChatActivity<?> activity) {
        this.activity = activity;
    }

    @Override
    public void onPicked(ArrayList<LocalMedia> mediaList) {
        // An empty pick, as when the picker closes without a choice, sends nothing.
        if (!mediaList.isEmpty()) activity.sendLocalMedia(mediaList);
    }
}
