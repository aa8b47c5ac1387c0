/*
 * Request for "/chat/link/list", built from the user uid, chat id and group flag. Its nested types
 * describe the reply: Result wraps the link list and the setting flag, and each ChatLinkDTO
 * carries one link's id, name, url and icon. Request fields are final, and the reply types have
 * getters only.
 */
package com.torratix.imsdk.http.api;

import java.util.List;

import unnamed.RequestApi;

/** Lists the links pinned to a chat, and whether the user may set them (a group's admins and owner). */
public class ChatLinkGetListApi implements RequestApi {
    private final String userUid;
    private final String chatId;
    private final boolean group;

    public ChatLinkGetListApi(String userUid, String chatId, boolean group) {
        this.userUid = userUid;
        this.chatId = chatId;
        this.group = group;
    }

    @Override
    public String getApi() {
        return "/chat/link/list";
    }

    public static class Result {
        private List<ChatLinkDTO> links;
        private boolean setting;

        public List<ChatLinkDTO> getLinks() {
            return links;
        }

        public boolean isSetting() {
            return setting;
        }
    }

    public static class ChatLinkDTO {
        /**
         * tagId identifies a link in the other link requests, which take a tagId of the same name.
         */
        private String tagId;
        private String tagName;
        private String tagUrl;
        private String tagIcon;

        public String getTagId() {
            return tagId;
        }

        public String getTagName() {
            return tagName;
        }

        public String getTagUrl() {
            return tagUrl;
        }

        public String getTagIcon() {
            return tagIcon;
        }
    }
}
