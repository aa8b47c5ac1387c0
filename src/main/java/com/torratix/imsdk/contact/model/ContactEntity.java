package com.torratix.imsdk.contact.model;

/** A friend of the signed-in user, with the role label shown in a single chat. */
public class ContactEntity {

    private String roleName;
    private String roleNameEn;

    public String getRoleName() {
        return roleName;
    }

    public String getRoleNameEn() {
        return roleNameEn;
    }
}
