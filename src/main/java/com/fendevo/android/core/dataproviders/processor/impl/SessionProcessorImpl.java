package com.fendevo.android.core.dataproviders.processor.impl;

import com.welvodex.incrowd.android.framework.app.LibraryApp;
import com.fendevo.android.core.dataproviders.processor.SessionLoginProcessor;
import com.fendevo.android.core.dataproviders.processor.SessionLogoutProcessor;
import com.fendevo.android.core.model.Session;

/**
 * Sets and clears the session of LibraryApp. Works before the store is open, so there is no
 * started check.
 */
public class SessionProcessorImpl extends BaseProcessor implements SessionLoginProcessor, SessionLogoutProcessor {

    @Override
    public void processLogin(Session session) {
        LibraryApp.getCurrent().setSession(session);
    }

    @Override
    public void processLogout() {
        LibraryApp.getCurrent().setSession(null);
    }
}
