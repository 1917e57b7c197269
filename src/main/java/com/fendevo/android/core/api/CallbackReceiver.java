/*
 * Base for receivers of any API job result, routing each local broadcast by APIServiceHelper.isOk
 * to one of two abstract callbacks. Unlike the attachment receiver, the caller supplies the
 * IntentFilter, so one class can listen to any job's callback actions.
 */
package com.fendevo.android.core.api;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.fendevo.android.core.app.IncrowdException;
import com.welvodex.incrowd.android.framework.services.api.APIServiceHelper;

/**
 * Local receiver for API job results: Ok goes to onSuccess, anything else to onError.
 */
public abstract class CallbackReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        if (APIServiceHelper.isOk(intent)) {
            onSuccess(intent);
        } else {
            // onError gets an IncrowdException built from the intent, the counterpart of the error
            // intent the job sends.
            onError(intent, IncrowdException.fromIntent(intent));
        }
    }

    public abstract void onSuccess(Intent intent);

    public abstract void onError(Intent intent, IncrowdException exception);

    /**
     * Nothing arrives before this call; unregister must be called through the same app's
     * LocalBroadcastManager.
     */
    public void register(Context context, IntentFilter filter) {
        LocalBroadcastManager.getInstance(context).registerReceiver(this, filter);
    }

    public void unregister(Context context) {
        LocalBroadcastManager.getInstance(context).unregisterReceiver(this);
    }
}
