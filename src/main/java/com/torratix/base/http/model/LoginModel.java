/*
 * Holds the signed-in account's user id, fixed at construction.
 */
package com.torratix.base.http.model;

/** The signed-in account. */
public class LoginModel {

    private final String userUID;

    public LoginModel(String userUID) {
        this.userUID = userUID;
    }

    public String getUserUID() {
        return userUID;
    }
}
