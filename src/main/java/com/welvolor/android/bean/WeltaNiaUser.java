/*
 * Immutable wrapper around the uid a channel reports to onLoginSuccess; the same string is stored
 * in SdkSettings as the user id.
 */
package com.welvolor.android.bean;

/**
 * The logged-in user.
 */
public class WeltaNiaUser {
    private final String uid;

    public WeltaNiaUser(String uid) {
        this.uid = uid;
    }

    public String getUid() {
        return uid;
    }

    @Override
    public String toString() {
        return "WeltaNiaUser{" +
                "uid='" + uid + '\'' +
                '}';
    }
}
