/*
 * Wraps the session object that the server returns on login, bound directly to the Session model.
 */
package com.fendevo.android.core.api.responsemodels;

import com.fendevo.android.core.model.Session;

public class SessionResponses {

    public static class SessionPostResponse {
        public Session session;
    }
}
