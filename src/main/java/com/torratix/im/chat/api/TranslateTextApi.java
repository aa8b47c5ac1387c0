/*
 * Builds the /translate/text request from a user, a channel, a target language and the text to
 * translate.
 */
package com.torratix.im.chat.api;

import unnamed.RequestApi;

/** Translates a text through a channel into a target language; data is the translated text. */
public class TranslateTextApi implements RequestApi {
    private String userUid;
    /**
     * Each setter returns this, so all four values can be set in one chain.
     */
    private String channel;
    private String targetLang;
    private String text;

    @Override
    public String getApi() {
        return "/translate/text";
    }

    public TranslateTextApi setUserUid(String userUid) {
        this.userUid = userUid;
        return this;
    }

    public TranslateTextApi setChannel(String channel) {
        this.channel = channel;
        return this;
    }

    public TranslateTextApi setTargetLang(String targetLang) {
        this.targetLang = targetLang;
        return this;
    }

    public TranslateTextApi setText(String text) {
        this.text = text;
        return this;
    }
}
