/*
 * Builds one request that lists either translation channels or one channel's languages, choosing
 * the path from channelCode.
 */
package com.torratix.im.chat.api;

import android.text.TextUtils;

import unnamed.RequestApi;

/** The translation channels, or with a channel code that channel's target languages. */
public class TranslateOptionListApi implements RequestApi {
    private String userUid;
    private String channelCode;

    @Override
    public String getApi() {
        // A null or empty channelCode asks for /translate/channels; any other value, such as a
        // channel's code, asks for /translate/languages.
        return TextUtils.isEmpty(channelCode) ? "/translate/channels" : "/translate/languages";
    }

    public TranslateOptionListApi setUserUid(String userUid) {
        this.userUid = userUid;
        return this;
    }

    public TranslateOptionListApi setChannelCode(String channelCode) {
        this.channelCode = channelCode;
        return this;
    }
}
