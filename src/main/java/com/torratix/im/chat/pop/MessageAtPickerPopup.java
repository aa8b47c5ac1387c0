package com.torratix.im.chat.pop;

/** Only its member entry is used: ChatActivity.onAtSelected inserts the picked user into the input. */
public class MessageAtPickerPopup {
    public static class AtUser {
        private final String uid;
        private final String nickname;

        public AtUser(String uid, String nickname) {
            this.uid = uid;
            this.nickname = nickname;
        }

        public String getUid() {
            return uid;
        }

        public String getNickname() {
            return nickname;
        }
    }
}
