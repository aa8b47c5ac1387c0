/*
 * Stand-in API server routes for translation: the channels and each channel's languages (seed
 * "translateChannels"), a user's per-chat translation config (POST /translate/config/upload, kept
 * in "translateConfigs") and text translation (POST /translate/text): word by word through the
 * target language's dictionary (seed "translateDictionary"), paid from the user's character
 * balance (seed "translateBalance"). Error 40056: no such channel/language; 40422: balance too low.
 */
package com.torratix.stub.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

final class TranslateRoutes {

    static void install(StubServer s) {
        s.route("/translate/channels", request -> {
            JsonArray channels = new JsonArray();
            for (JsonElement e : s.list("translateChannels")) {
                JsonObject channel = new JsonObject();
                channel.add("code", e.getAsJsonObject().get("code"));
                channel.add("name", e.getAsJsonObject().get("name"));
                channels.add(channel);
            }
            return channels;
        });
        s.route("/translate/languages", request -> channel(s, request.param("channelCode")).get("languages"));
        s.route("/translate/config/upload", request -> {
            synchronized (s.state) {
                JsonArray configs = s.list("translateConfigs");
                for (int i = configs.size() - 1; i >= 0; i--) {
                    JsonObject c = configs.get(i).getAsJsonObject();
                    if (c.get("userUid").equals(request.params.get("userUid")) && c.get("dialogId").equals(request.params.get("dialogId"))) {
                        configs.remove(i);
                    }
                }
                configs.add(request.params);
            }
            return null;
        });
        s.route("/translate/text", request -> {
            boolean known = false;
            for (JsonElement language : channel(s, request.param("channel")).getAsJsonArray("languages")) {
                known |= language.getAsJsonObject().get("code").getAsString().equals(request.param("targetLang"));
            }
            if (!known) throw new StubServer.Fail(40056, "No translation bound for this language");
            String text = request.param("text");
            synchronized (s.state) {
                JsonObject balances = s.state.getAsJsonObject("translateBalance");
                JsonElement balance = balances.get(request.param("userUid"));
                if (balance == null || balance.getAsInt() < text.length()) throw new StubServer.Fail(40422, "Translation balance too low");
                balances.addProperty(request.param("userUid"), balance.getAsInt() - text.length());
            }
            JsonObject dictionary = s.state.getAsJsonObject("translateDictionary").getAsJsonObject(request.param("targetLang"));
            StringBuilder out = new StringBuilder();
            for (String word : text.split(" ")) {
                JsonElement translated = dictionary == null ? null : dictionary.get(word);
                out.append(out.length() > 0 ? " " : "").append(translated == null ? word : translated.getAsString());
            }
            return out.toString();
        });
    }

    private static JsonObject channel(StubServer s, String code) throws StubServer.Fail {
        JsonObject channel = s.find("translateChannels", "code", code);
        if (channel == null) throw new StubServer.Fail(40056, "No such translation channel: " + code);
        return channel;
    }
}
