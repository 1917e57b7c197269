/*
 * Callback for an auth step: either the verified user or an IncrowdException.
 */
package com.fendevo.android.core.auth;

import com.fendevo.android.core.app.IncrowdException;

public interface AuthListener {
    void onAuthSuccess(User user);

    void onError(IncrowdException exception);
}
