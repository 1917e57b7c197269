package com.fendevo.android.core.dataproviders.impl;

import com.welvodex.incrowd.android.framework.services.api.APIServiceHelper;
import com.fendevo.android.core.dataproviders.SessionProvider;
import com.fendevo.android.core.model.Session;

/**
 * Starts the session jobs; their processor sets or clears the session of LibraryApp.
 */
public class SessionProviderImpl extends BaseProvider implements SessionProvider {

    @Override
    public void login(String userName, String password) {
        APIServiceHelper.login(getContext(), userName, password);
    }

    @Override
    public void logout(Session session) {
        APIServiceHelper.logout(getContext());
    }
}
