/*
 * Keeps two translation settings per user and chat in the app's shared preferences, each stored as
 * JSON under a key built from a side prefix, the user id and the chat id. Reads return null when
 * nothing is stored yet. Each update reads the current entity, or a new one, changes only the
 * given fields and writes the whole entity back, so a channel change keeps the on/off flag and the
 * reverse.
 */
package com.torratix.base.translate;

import unnamed.GsonUtils2;
import unnamed.SpUtils;

/**
 * Stores each chat's translation settings per user in the app's preferences: the receive side
 * ("auto", messages from others) and the send side ("chat", real-time translation of what I send).
 */
public class TranslateManager {
    private static final TranslateManager INSTANCE = new TranslateManager();

    public static TranslateManager getInstance() {
        return INSTANCE;
    }

    /**
     * Key example: uid "u1" and chat "c9" read "translate_auto_u1_c9"; returns null if that key
     * was never written.
     */
    public TranslateEntity getAutoTranslateSetting(String uid, String chatId) {
        return read("translate_auto_" + uid + "_" + chatId);
    }

    public TranslateEntity getChatTranslateSetting(String uid, String chatId) {
        return read("translate_chat_" + uid + "_" + chatId);
    }

    /**
     * Replaces the stored entity completely; fields missing from the given entity are not merged
     * from the old one.
     */
    public void updateAutoTranslateSetting(String uid, String chatId, TranslateEntity entity) {
        write("translate_auto_" + uid + "_" + chatId, entity);
    }

    /**
     * Read, change and write keep the stored channel and language and change only the flag.
     */
    public void updateAutoTranslateSetting(String uid, String chatId, boolean open) {
        TranslateEntity entity = orNew(getAutoTranslateSetting(uid, chatId));
        entity.setOpenTranslate(open);
        updateAutoTranslateSetting(uid, chatId, entity);
    }

    /**
     * Returns the entity as written, so the caller has the send-side setting without reading it
     * again.
     */
    public TranslateEntity updateChatTranslateSetting(String uid, String chatId, boolean open) {
        TranslateEntity entity = orNew(getChatTranslateSetting(uid, chatId));
        entity.setOpenTranslate(open);
        write("translate_chat_" + uid + "_" + chatId, entity);
        return entity;
    }

    /**
     * Sets channel and language together but keeps openTranslate, so a chat that was on stays on.
     */
    public TranslateEntity updateChatTranslateSetting(String uid, String chatId, String channelCode, String channelName,
                                                      String languageCode, String languageName) {
        TranslateEntity entity = orNew(getChatTranslateSetting(uid, chatId));
        entity.setTranslateChannelCode(channelCode);
        entity.setTranslateChannelName(channelName);
        entity.setTranslateLanguageCode(languageCode);
        entity.setTranslateLanguageName(languageName);
        write("translate_chat_" + uid + "_" + chatId, entity);
        return entity;
    }

    /**
     * Lets each update start from defaults when nothing is stored yet.
     */
    private static TranslateEntity orNew(TranslateEntity entity) {
        return entity != null ? entity : new TranslateEntity();
    }

    private static TranslateEntity read(String key) {
        String json = SpUtils.getPreferences().getString(key, null);
        // Null for a missing key, so a key that was never written yields null rather than a
        // default entity.
        return json == null ? null : GsonUtils2.getGson().fromJson(json, TranslateEntity.class);
    }

    private static void write(String key, TranslateEntity entity) {
        // apply() updates the in-memory preferences at once, so a read right after sees the new
        // value, and writes to disk in the background.
        SpUtils.getPreferences().edit().putString(key, GsonUtils2.getGson().toJson(entity)).apply();
    }
}
