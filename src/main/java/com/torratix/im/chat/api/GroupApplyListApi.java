/*
 * Holds only the shape of one page of join requests: the page's records and a total count.
 * GroupApplyAdapter draws each RecordsBean as a row and indexes its status text by beStatus.
 */
package com.torratix.im.chat.api;

import java.util.List;

/** Page of group join requests, as the server answers the list requests. */
public final class GroupApplyListApi {

    public static class Result {
        private List<RecordsBean> records;
        /**
         * A count reported apart from the records list, so it need not equal records.size().
         */
        private int total;

        public List<RecordsBean> getRecords() {
            return records;
        }

        public int getTotal() {
            return total;
        }

        public static class RecordsBean {
            /**
             * Together with groupId, identifies the request when it is answered through
             * GroupApplyVerifyApi.MemReq.
             */
            private String memreqUuid;
            private String groupId;
            private String groupName;
            private String inviteUserName;
            private String beInviteUserId;
            private String beInviteUserName;
            private String beInviteUserAvatar;
            /** 0 waiting, 1 agreed, 2 refused. */
            private int beStatus;

            public String getMemreqUuid() {
                return memreqUuid;
            }

            public String getGroupId() {
                return groupId;
            }

            public String getGroupName() {
                return groupName;
            }

            /**
             * Lets the group name be filled in after parsing; GroupApplyAdapter shows it when the
             * list covers several groups.
             */
            public void setGroupName(String groupName) {
                this.groupName = groupName;
            }

            public String getInviteUserName() {
                return inviteUserName;
            }

            public String getBeInviteUserId() {
                return beInviteUserId;
            }

            public String getBeInviteUserName() {
                return beInviteUserName;
            }

            public String getBeInviteUserAvatar() {
                return beInviteUserAvatar;
            }

            public int getBeStatus() {
                return beStatus;
            }

            /**
             * Lets a handled request be marked locally. GroupApplyAdapter then hides its buttons
             * and leaves it out of getSelectedItems.
             */
            public void setBeStatus(int beStatus) {
                this.beStatus = beStatus;
            }
        }
    }
}
