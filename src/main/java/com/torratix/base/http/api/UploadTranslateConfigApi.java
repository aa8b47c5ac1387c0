/*
 * Request that uploads one chat's translation setup for a user; fields set through the chained
 * setters form the request. Each setter returns this, so a call site can fill the whole request in
 * one expression. Ints left unset stay 0 and strings stay null.
 */
package com.torratix.base.http.api;

import unnamed.RequestApi;

/** Stores one chat's translation config (send and receive side) on the server. */
public class UploadTranslateConfigApi implements RequestApi {
    /**
     * User the setting belongs to.
     */
    private String userUid;
    /**
     * An int that is sent as given; 0 if not set.
     */
    private int level;
    /**
     * The chat or dialog the setting applies to.
     */
    private String dialogId;
    /**
     * Id of the stored setting, separate from the chat id.
     */
    private String id;
    /**
     * Send-side channel as a code; channelName beside it carries its display name.
     */
    private String channel;
    private String channelName;
    /**
     * Send-side target language code, paired with its display name in targetLangName.
     */
    private String targetLang;
    private String targetLangName;
    /**
     * Send-side switch as an int, not a boolean; 0 if never set.
     */
    private int translateSwitch;
    /**
     * Receive-side channel code; its display name is in receiveChannelName.
     */
    private String receiveChannel;
    private String receiveChannelName;
    /**
     * Receive-side target language code, paired with receiveTargetLangName.
     */
    private String receiveTargetLang;
    private String receiveTargetLangName;
    /**
     * Receive-side switch as an int, set independently of the send side.
     */
    private int receiveTranslateSwitch;

    @Override
    public String getApi() {
        return "/translate/config/upload";
    }

    /**
     * Each setter overwrites one field and returns this for chaining.
     */
    public UploadTranslateConfigApi setUserUid(String userUid) {
        this.userUid = userUid;
        return this;
    }

    public UploadTranslateConfigApi setLevel(int level) {
        this.level = level;
        return this;
    }

    public UploadTranslateConfigApi setDialogId(String dialogId) {
        this.dialogId = dialogId;
        return this;
    }

    public UploadTranslateConfigApi setId(String id) {
        this.id = id;
        return this;
    }

    public UploadTranslateConfigApi setChannel(String channel) {
        this.channel = channel;
        return this;
    }

    public UploadTranslateConfigApi setChannelName(String channelName) {
        this.channelName = channelName;
        return this;
    }

    public UploadTranslateConfigApi setTargetLang(String targetLang) {
        this.targetLang = targetLang;
        return this;
    }

    public UploadTranslateConfigApi setTargetLangName(String targetLangName) {
        this.targetLangName = targetLangName;
        return this;
    }

    /**
     * Stores the value as given; no range is enforced.
     */
    public UploadTranslateConfigApi setTranslateSwitch(int translateSwitch) {
        this.translateSwitch = translateSwitch;
        return this;
    }

    public UploadTranslateConfigApi setReceiveChannel(String receiveChannel) {
        this.receiveChannel = receiveChannel;
        return this;
    }

    public UploadTranslateConfigApi setReceiveChannelName(String receiveChannelName) {
        this.receiveChannelName = receiveChannelName;
        return this;
    }

    public UploadTranslateConfigApi setReceiveTargetLang(String receiveTargetLang) {
        this.receiveTargetLang = receiveTargetLang;
        return this;
    }

    public UploadTranslateConfigApi setReceiveTargetLangName(String receiveTargetLangName) {
        this.receiveTargetLangName = receiveTargetLangName;
        return this;
    }

    /**
     * Like the send-side switch, this takes an int as given.
     */
    public UploadTranslateConfigApi setReceiveTranslateSwitch(int receiveTranslateSwitch) {
        this.receiveTranslateSwitch = receiveTranslateSwitch;
        return this;
    }
}
