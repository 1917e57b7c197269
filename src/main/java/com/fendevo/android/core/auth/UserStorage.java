package com.fendevo.android.core.auth;

public interface UserStorage {
    /** The user with the given API user id, or null */
    User getUser(int apiUserId);

    /** The user with the given user name, or null */
    User getUser(String userName);

    void saveUser(User user);
}
