/*
 * Holds a default translate setting in two halves, one for received and one for sent messages.
 * Each half is a channel and a target language, and each of those has a code and a display name.
 */
package com.torratix.im.chat.bean;

/** The user's default translate setting, kept as JSON under "TranslateDefaultConfig_" + uid. */
public class DefaultTranslateConfigBean {

    /**
     * The fields come in code and name pairs, matching TranslateItem's code and name in
     * TranslateModifyRvAdapter.
     */
    private String receiveChannel;
    private String receiveChannelName;
    private String receiveTargetLang;
    private String receiveTargetLangName;
    private String sendChannel;
    private String sendChannelName;
    private String sendTargetLang;
    private String sendTargetLangName;

    public String getReceiveChannel() {
        return receiveChannel;
    }

    public String getReceiveChannelName() {
        return receiveChannelName;
    }

    public String getReceiveTargetLang() {
        return receiveTargetLang;
    }

    public String getReceiveTargetLangName() {
        return receiveTargetLangName;
    }

    public String getSendChannel() {
        return sendChannel;
    }

    public String getSendChannelName() {
        return sendChannelName;
    }

    public String getSendTargetLang() {
        return sendTargetLang;
    }

    public String getSendTargetLangName() {
        return sendTargetLangName;
    }
}
