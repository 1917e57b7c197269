/*
 * Sends app events and screen views to Firebase Analytics through one lazily created shared
 * instance. Nothing is sent until activityStarted has supplied an Activity to get the Firebase
 * handle; calls made before that are logged as errors and dropped.
 */
package com.welvodex.incrowd.android.framework.app;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.google.firebase.analytics.FirebaseAnalytics;

public class AnalyticsController
{
    private static final String TAG = "AnalyticsController";

    /**
     * Null until activityStarted runs, and both tracking methods check it before building any
     * parameters.
     */
    private FirebaseAnalytics mFirebaseAnalytics;

    public AnalyticsController()
    {

    }

    private static AnalyticsController sController;
    /**
     * Creates the shared instance on the first call and returns that same object afterwards.
     */
    public static AnalyticsController getInstance()
    {
        if (sController == null) {
            sController = new AnalyticsController();
        }

        return sController;
    }

    public void trackEvent(String category, String action, String label, String value)
    {
        if (mFirebaseAnalytics == null) {
            Log.e(TAG, getClass().getSimpleName() + ".trackEvent() analytics unavailable");
            return;
        }

        // The category becomes the Firebase event name and the action is always added. Label and
        // value are left out when null or empty, so trackEvent("Authentication", "Logout", null,
        // null) sends only the action.
        Bundle params = new Bundle();
        params.putString("action", action);

        if (false == TextUtils.isEmpty(label)) {
            params.putString("label", label);
        }

        if (false == TextUtils.isEmpty(value)) {
            params.putString("value", value);
        }

        mFirebaseAnalytics.logEvent(category, params);
    }

    public void trackScreen(String screen)
    {
        if (mFirebaseAnalytics == null) {
            Log.e(TAG, getClass().getSimpleName() + ".trackScreen() analytics unavailable");
            return;
        }

        Bundle params = new Bundle();
        params.putString("screen", screen);
        // Screen views go out as an event named Content that carries the screen name.
        mFirebaseAnalytics.logEvent("Content", params);
    }

    public void activityStarted(Activity activity)
    {
        // Each started activity fetches the handle again, and activityStopped leaves it in place.
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(activity);
    }

    public void activityStopped(Activity activity)
    {

    }
}
