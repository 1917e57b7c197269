/*
 * Login host callbacks, adding module start and cancel to AuthListener's two results.
 */
package com.fendevo.android.core.auth;

public interface AuthLoginListener extends AuthListener {
    void startModule(AuthModule module, User lastUser);

    void cancelModule();
}
