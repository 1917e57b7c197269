/*
 * Fetches a status message while a screen is attached and hands it to that screen. attachScreen
 * registers a broadcast receiver for the status job's callback action and only then starts the
 * request, so the reply cannot arrive before the receiver listens. detachScreen unregisters the
 * receiver before the base detach. A success delivers the serialized message extra to the screen
 * when it is non-null and a screen is still attached. A failure goes to the base handleError.
 */
package com.fendevo.android.core.presenters.impl;

import android.content.Intent;
import android.content.IntentFilter;

import com.welvodex.incrowd.android.framework.app.LibraryApp;
import com.welvodex.incrowd.android.framework.services.api.APIServiceHelper;
import com.fendevo.android.core.api.CallbackReceiver;
import com.fendevo.android.core.api.StatusMessageGetJob;
import com.fendevo.android.core.api.responsemodels.StatusMessageApiResponses;
import com.fendevo.android.core.app.IncrowdException;
import com.fendevo.android.core.presenters.StatusMessagePresenter;
import com.fendevo.android.core.ui.screens.StatusMessageScreen;

public class StatusMessagePresenterImpl extends BasePresenter<StatusMessageScreen> implements StatusMessagePresenter {

    @Override
    public void attachScreen( StatusMessageScreen screen )
    {
        super.attachScreen(screen);

        mInAppStatusReceiver.register(LibraryApp.getCurrent(), new IntentFilter(StatusMessageGetJob.JOB_CALLBACK));

        startCheck();
    }

    @Override
    public void detachScreen()
    {
        mInAppStatusReceiver.unregister(LibraryApp.getCurrent());
        super.detachScreen();
    }

    /**
     * Public, so it can be called again while attached to re-request. Each reply comes back
     * through the same receiver.
     */
    public void startCheck()
    {
        APIServiceHelper.getStatusMessage(LibraryApp.getCurrent());
    }

    private CallbackReceiver mInAppStatusReceiver = new CallbackReceiver()
    {
        @Override
        public void onSuccess(Intent intent)
        {
            // A missing extra yields null, which handleStatusMessage ignores.
            StatusMessageApiResponses.StatusMessage statusMessage = (StatusMessageApiResponses.StatusMessage) intent.getSerializableExtra(StatusMessageGetJob.EXTRA_IN_APP_STATUS);
            handleStatusMessage(statusMessage);
        }

        @Override
        public void onError(Intent intent, IncrowdException ex)
        {
            handleError(ex);
        }
    };

    protected void handleStatusMessage(StatusMessageApiResponses.StatusMessage message)
    {
        if (isScreenAttached() && message != null)
        {
            getScreen().onStatusMessage(message);
        }
    }
}
