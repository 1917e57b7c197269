/*
 * Contract for taking a new session after login.
 */
package com.fendevo.android.core.dataproviders.processor;

import com.fendevo.android.core.model.Session;

public interface SessionLoginProcessor {
    void processLogin(Session session);
}
