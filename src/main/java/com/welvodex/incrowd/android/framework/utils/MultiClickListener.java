package com.welvodex.incrowd.android.framework.utils;

import android.os.SystemClock;
import android.view.View;

/**
 * Calls onMultiClick when a view is clicked the given number of times, each click within the
 * interval of the one before.
 */
public abstract class MultiClickListener implements View.OnClickListener {

    private final int mClicks;
    private final long mInterval;
    private int mCount = 0;
    private long mLastClick = 0;

    public MultiClickListener(int clicks, long intervalMs) {
        mClicks = clicks;
        mInterval = intervalMs;
    }

    @Override
    public void onClick(View v) {
        long now = SystemClock.uptimeMillis();
        mCount = (now - mLastClick <= mInterval) ? mCount + 1 : 1;
        mLastClick = now;
        if (mCount >= mClicks) {
            mCount = 0;
            onMultiClick(v);
        }
    }

    public abstract void onMultiClick(View v);
}
