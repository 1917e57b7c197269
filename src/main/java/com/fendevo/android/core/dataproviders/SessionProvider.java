/*
 * Starts a login with name and password, or ends a given session.
 */
package com.fendevo.android.core.dataproviders;

import com.fendevo.android.core.model.Session;

public interface SessionProvider {
    void login(String userName, String password);

    void logout(Session session);
}
