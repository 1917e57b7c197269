/*
 * Drives a login attempt for a screen. start attaches the screen and registers a receiver for
 * session-post and unauthorized callbacks. login asks SessionProvider to log in and marks the
 * handler busy. The receiver then reports success or error to the screen and clears busy. stop
 * unregisters the receiver and detaches the screen; results that arrive with no screen attached
 * are not passed on.
 */
package com.fendevo.android.core.auth;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.welvodex.incrowd.android.framework.api.BaseApiReceiver;
import com.welvodex.incrowd.android.framework.app.LibraryApp;
import com.fendevo.android.core.api.JsonApiJob2;
import com.fendevo.android.core.api.SessionPostJob;
import com.fendevo.android.core.app.IncrowdException;
import com.fendevo.android.core.dataproviders.SessionProvider;
import com.fendevo.android.core.model.Session;
import com.fendevo.android.core.ui.screens.Screen;

public class AuthLoginHandler {
    public interface AuthLoginScreen extends Screen {
        void onSuccess( User user );
        void setIsBusy( boolean isBusy );
    }

    AuthLoginScreen mScreen;
    boolean mIsBusy;
    User mUser;

    public void start( Context context, AuthLoginScreen screen ) {
        mScreen = screen;
        final IntentFilter filter = new IntentFilter(SessionPostJob.JOB_CALLBACK);
        // The unauthorized-session action goes to the same receiver as the session post result.
        filter.addAction( JsonApiJob2.SESSION_UNAUTHORIZED_CALLBACK );
        mSessionJobCallback.register(context, filter);
    }

    final BaseApiReceiver mSessionJobCallback = new BaseApiReceiver(){
        @Override
        public void onSuccess(Intent intent) {
            // Success is confirmed against the current session. A missing or invalid session is
            // reported as an error with code 20.
            final Session session = LibraryApp.getCurrent().getCurrentSession();
            if( null == session || true != session.isValid() ) {
                handleError( new IncrowdException( 20 ) );
            } else {
                // Copies the server user and whitelabel ids onto the user given to login before
                // the screen receives it.
                mUser.setApiUserId(session.getUserId());
                mUser.setApiWhitelabelId(session.getWhitelabelId());
                onLoginSuccess();
            }
        }
        @Override
        public boolean onError(Intent intent, IncrowdException exception) {
            handleError( exception );
            return true;
        }
    };
    public void login( User user ) {
        // Calls made while busy are ignored, so mUser isn't replaced while a request is in flight.
        if( !isBusy() ) {
            mUser = user;
            LibraryApp.getCurrent().getDataProviderHolder().get(SessionProvider.class).login(user.getUserName(), user.getPassword());
            setIsBusy( true );
        }
    }

    private void setIsBusy( boolean isBusy ) {
        mIsBusy = isBusy;
        if (null != mScreen) {
            mScreen.setIsBusy( isBusy );
        }
    }

    public boolean isBusy() {
        return mIsBusy;
    }



    /**
     * mScreen is cleared first, so setIsBusy(false) resets the flag without calling back into the
     * detached screen.
     */
    public void stop( Context context ) {
        mSessionJobCallback.unregister( context );
        if( null != mScreen ) {
            mScreen = null;
            setIsBusy( false );
        }
    }

    public void onLoginSuccess() {
        // The screen receives the result while still marked busy; the busy flag is cleared
        // afterwards.
        if( null != mScreen ) {
            mScreen.onSuccess(mUser);
            setIsBusy( false );
        }
    }

    public void handleError( IncrowdException exception ) {
        if( null != mScreen ) {
            mScreen.onError( exception );
            setIsBusy( false );
        }
    }
}
