/*
 * Keeps the current session's user in memory and reloads it from the API when started with a valid
 * session. getCurrentUser rebuilds a placeholder whenever the cached user's id differs from the
 * session's user id. stop drops the cache before BaseProvider stops.
 */
package com.fendevo.android.core.dataproviders.impl;

import android.net.Uri;

import com.welvodex.incrowd.android.framework.app.LibraryApp;
import com.welvodex.incrowd.android.framework.services.api.APIServiceHelper;
import com.fendevo.android.core.api.UserGetJob;
import com.fendevo.android.core.api.UserProfilePicturePostJob;
import com.fendevo.android.core.dataproviders.UserProvider;
import com.fendevo.android.core.model.Session;
import com.fendevo.android.core.model.UserApi;

/**
 * Holds the session's user in memory; it is loaded when the store opens with a valid session.
 */
public class UserProviderImpl extends BaseProvider implements UserProvider {

    /**
     * Cached user, written by getCurrentUser and cleared by stop; it is not filled from the user
     * info job here.
     */
    private UserApi mUser;

    public UserProviderImpl() {
        super(UserGetJob.JOB_CALLBACK, UserProfilePicturePostJob.JOB_CALLBACK);
    }

    @Override
    public void start(LibraryApp app) {
        // BaseProvider is started first so getContext is available to the job that loadUser
        // starts.
        super.start(app);
        if (app.isCurrentSessionValid()) {
            loadUser();
        }
    }

    @Override
    public void stop() {
        // Cleared before super.stop(), so a later session never sees the previous user.
        mUser = null;
        super.stop();
    }

    @Override
    public synchronized UserApi getCurrentUser() {
        Session session = LibraryApp.getCurrent().getCurrentSession();
        Integer userId = (session != null) ? session.getUserId() : null;
        // A new placeholder is built when nothing is cached, or when the session's user id
        // differs, for example cached id 7 and session id 9. With no session, userId is null and
        // any cached user is kept.
        if (mUser == null || (userId != null && !userId.equals(mUser.getObjectId()))) {
            mUser = new UserApi();
            // The placeholder carries only the user id; the other two fields are null.
            mUser.update(userId, null, null);
        }
        return mUser;
    }

    @Override
    public void loadUser() {
        APIServiceHelper.getUserInfo(getContext());
    }

    @Override
    public void uploadProfilePicture(Uri picture) {
        APIServiceHelper.uploadProfilePicture(getContext(), picture);
    }
}
