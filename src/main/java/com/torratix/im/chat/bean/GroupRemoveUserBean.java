package com.torratix.im.chat.bean;

import java.util.List;

/** Content of the system notice 2044: the members removed from the group. */
public class GroupRemoveUserBean {

    private List<OperatedUsersDTO> operatedUsers;

    public List<OperatedUsersDTO> getOperatedUsers() {
        return operatedUsers;
    }

    public static class OperatedUsersDTO {
        private String uid;

        public String getUid() {
            return uid;
        }
    }
}
