/*
 * Holds a text message's words, its @ mentions, the web addresses found in the text and its
 * translation fields. obtain builds a new one and scans the text for links. from parses stored
 * JSON and turns whole numbers back into Integer, so the "start" offsets read the same as when
 * they were built.
 */
package com.torratix.imsdk.netty.model;

import android.text.TextUtils;
import android.util.Patterns;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;

/**
 * Body of a text message (type 0/10) and of a draft. Each @ user is a map with "uid", "name" and
 * "start" (offset of the name in the text).
 */
public class TextMsgContent {

    private String mContent;
    private ArrayList<HashMap<String, Object>> atUsers;
    private List<String> urls;
    private String realShowTranslate;
    private String translateLocal;

    /**
     * A null atUsers becomes an empty list, and a null text is scanned as "". urls stays null when
     * no link is found, so readers must null-check it.
     */
    public static TextMsgContent obtain(String text, ArrayList<HashMap<String, Object>> atUsers) {
        TextMsgContent content = new TextMsgContent();
        content.mContent = text;
        content.atUsers = atUsers == null ? new ArrayList<>() : atUsers;
        Matcher matcher = Patterns.WEB_URL.matcher(text == null ? "" : text);
        while (matcher.find()) {
            if (content.urls == null) {
                content.urls = new ArrayList<>();
            }
            content.urls.add(matcher.group());
        }
        return content;
    }

    /** Parses the JSON of a text content; whole numbers in the @ users come back as Integer. */
    public static TextMsgContent from(String json) {
        // Both null and "" return null without calling Gson.
        if (TextUtils.isEmpty(json)) {
            return null;
        }
        TextMsgContent content;
        try {
            // Malformed JSON returns null instead of throwing.
            content = MsgBean.GSON.fromJson(json, TextMsgContent.class);
        } catch (RuntimeException e) {
            return null;
        }
        if (content != null && content.atUsers != null) {
            for (HashMap<String, Object> user : content.atUsers) {
                for (Map.Entry<String, Object> entry : user.entrySet()) {
                    // Gson reads untyped JSON numbers as Double, so a start of 3 comes back as 3.0
                    // and is turned back into Integer 3. A value such as 2.5 stays a Double.
                    // Replacing the value in place is allowed while iterating a HashMap's entry
                    // set.
                    if (entry.getValue() instanceof Double && (Double) entry.getValue() % 1 == 0) {
                        entry.setValue(((Double) entry.getValue()).intValue());
                    }
                }
            }
        }
        return content;
    }

    public String getContent() {
        return mContent;
    }

    public ArrayList<HashMap<String, Object>> getAtUsers() {
        return atUsers;
    }

    public List<String> getUrls() {
        return urls;
    }

    public String getRealShowTranslate() {
        return realShowTranslate;
    }

    public void setRealShowTranslate(String realShowTranslate) {
        this.realShowTranslate = realShowTranslate;
    }

    public String getTranslateLocal() {
        return translateLocal;
    }

    public void setTranslateLocal(String translateLocal) {
        this.translateLocal = translateLocal;
    }
}
