package com.welvodex.android.cdac.service;

import android.content.Context;
import android.content.Intent;

import com.welvodex.android.cdac.utils.DLog;

/**
 * A unit of background work started from a job intent. run() performs the job and hands its
 * result intent to the manager.
 */
public abstract class ServiceJob {

    public interface ServiceJobManager {
        Context getContext();

        void onJobFinished(ServiceJob job, Intent result);
    }

    private final ServiceJobManager mManager;
    private final Intent mJobIntent;

    public ServiceJob(ServiceJobManager manager, int startId, Intent jobIntent) {
        mManager = manager;
        mJobIntent = jobIntent;
    }

    public Intent getJobIntent() {
        return mJobIntent;
    }

    public Context getContext() {
        return mManager.getContext();
    }

    /**
     * Does the work and returns the result intent.
     */
    public abstract Intent performJob() throws Exception;

    /**
     * Performs the job and reports its result; a job that throws reports a null result.
     */
    public void run() {
        Intent result = null;
        try {
            result = performJob();
        } catch (Exception e) {
            DLog.e("ServiceJob", getClass().getSimpleName() + ".run() job failed", e);
        }
        mManager.onJobFinished(this, result);
    }
}
