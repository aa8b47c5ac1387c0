/*
 * Holds one side of a chat's translation setting, stored as JSON by TranslateManager: the channel
 * and target language, each as a code and a display name, plus an on/off flag. A new entity has
 * every string null and the flag false.
 */
package com.torratix.base.translate;

/** One side of a chat's translation setting: the channel, the target language and whether it is on. */
public class TranslateEntity {
    /**
     * Only a getter exists, so this is null in a new entity and keeps whatever value the stored
     * JSON had.
     */
    private String translateId;
    /**
     * Channel code; the display name is kept separately and set by its own setter.
     */
    private String translateChannelCode;
    private String translateChannelName;
    /**
     * Language code, paired with translateLanguageName; TranslateManager sets all four channel and
     * language fields together.
     */
    private String translateLanguageCode;
    private String translateLanguageName;
    /**
     * Defaults to false, so a setting saved only with channel and language stays off until set to
     * true.
     */
    private boolean openTranslate;

    public String getTranslateId() {
        return translateId;
    }

    public String getTranslateChannelCode() {
        return translateChannelCode;
    }

    public void setTranslateChannelCode(String translateChannelCode) {
        this.translateChannelCode = translateChannelCode;
    }

    public String getTranslateChannelName() {
        return translateChannelName;
    }

    public void setTranslateChannelName(String translateChannelName) {
        this.translateChannelName = translateChannelName;
    }

    public String getTranslateLanguageCode() {
        return translateLanguageCode;
    }

    public void setTranslateLanguageCode(String translateLanguageCode) {
        this.translateLanguageCode = translateLanguageCode;
    }

    public String getTranslateLanguageName() {
        return translateLanguageName;
    }

    public void setTranslateLanguageName(String translateLanguageName) {
        this.translateLanguageName = translateLanguageName;
    }

    public boolean isOpenTranslate() {
        return openTranslate;
    }

    /**
     * Changes only the flag; the other fields are kept.
     */
    public void setOpenTranslate(boolean openTranslate) {
        this.openTranslate = openTranslate;
    }
}
