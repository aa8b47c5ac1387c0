/*
 * Reads and writes friends and groups in ImDatabase tables, keyed by the signed-in user's uid plus
 * a friend uid or group id. Reads select a json column and get it back as the requested class. One
 * shared instance is created when the class loads.
 */
package com.torratix.imsdk.contact.db;

import com.torratix.imsdk.contact.model.ContactEntity;
import com.torratix.imsdk.db.greendao.GroupEntity;

import unnamed.ImDatabase;

/** The signed-in user's friends and groups in the local store. */
public class ContactDaoManager {

    private static final ContactDaoManager INSTANCE = new ContactDaoManager();

    public static ContactDaoManager getInstance() {
        return INSTANCE;
    }

    public ContactEntity getFriendInfo(String uid, String friendUid) {
        return ImDatabase.queryOne(ContactEntity.class, "SELECT json FROM contacts WHERE uid = ? AND friend_uid = ?", uid, friendUid);
    }

    public GroupEntity getGroup(String uid, String groupId) {
        return ImDatabase.queryOne(GroupEntity.class, "SELECT json FROM groups WHERE uid = ? AND group_id = ?", uid, groupId);
    }

    public void saveGroup(String uid, GroupEntity group) {
        ImDatabase.save("groups", group, "uid", uid, "group_id", group.getGroupId());
    }

    public void removeGroup(String groupId) {
        // Unlike the reads and saveGroup, this delete matches group_id alone. It therefore removes
        // that group's rows for every uid in the table.
        ImDatabase.db().delete("groups", "group_id = ?", new String[]{groupId});
    }
}
