package com.welvodex.incrowd.android.framework.app;

import android.app.Activity;
import android.os.SystemClock;

/**
 * Counts the started activities and remembers when the app last went to the background.
 */
public class MultitaskingTracker
{
    /** Time in the background after which the app asks for a new login */
    public static final long THRESHOLD_MILLIS = 5 * 60 * 1000;

    private static MultitaskingTracker sTracker;

    public static MultitaskingTracker getInstance()
    {
        if (sTracker == null) {
            sTracker = new MultitaskingTracker();
        }
        return sTracker;
    }

    private int mStartedCount = 0;
    private long mBackgroundSince = -1;

    public void activityStarted(Activity activity)
    {
        mStartedCount++;
        mBackgroundSince = -1;
    }

    public void activityStopped(Activity activity)
    {
        mStartedCount = Math.max(0, mStartedCount - 1);
        if (0 == mStartedCount) {
            mBackgroundSince = SystemClock.elapsedRealtime();
        }
    }

    public boolean multitaskThresholdExpired()
    {
        return (0 == mStartedCount && -1 != mBackgroundSince
                && SystemClock.elapsedRealtime() - mBackgroundSince > THRESHOLD_MILLIS);
    }
}
