/*
 * Runs the application's API jobs. Callers get the single instance, take a fresh start id and hand
 * a job to a fixed pool of two daemon threads. Each job reports back through onJobFinished, which
 * sends its result intent as a local broadcast. The instance is tied to the application context it
 * was created with.
 */
package com.welvodex.incrowd.android.framework.services.api;

import android.content.Context;
import android.content.Intent;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.welvodex.android.cdac.service.ServiceJob;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Runs API jobs on two background threads and sends each job's result intent as a local broadcast.
 * One instance per application.
 */
public class APIService implements ServiceJob.ServiceJobManager {

    private static APIService sInstance;

    private final Context mContext;
    /**
     * Start ids count up from 1 within each instance and are drawn atomically, so concurrent
     * callers never get the same id.
     */
    private final AtomicInteger mStartId = new AtomicInteger();
    private final ExecutorService mExecutor = Executors.newFixedThreadPool(2, runnable -> {
        Thread thread = new Thread(runnable, "APIService");
        // Daemon threads do not keep the JVM alive once the other threads have ended.
        thread.setDaemon(true);
        return thread;
    });

    private APIService(Context context) {
        mContext = context;
    }

    public static synchronized APIService getInstance(Context context) {
        Context app = context.getApplicationContext();
        // A new application (as in each test) gets its own instance.
        if (sInstance == null || sInstance.mContext != app) {
            if (sInstance != null) {
                // After shutdown the old pool accepts no new jobs, but jobs already queued on it
                // still run.
                sInstance.mExecutor.shutdown();
            }
            sInstance = new APIService(app);
        }
        return sInstance;
    }

    public int nextStartId() {
        return mStartId.incrementAndGet();
    }

    public void startJob(ServiceJob job) {
        mExecutor.execute(job::run);
    }

    @Override
    public Context getContext() {
        return mContext;
    }

    @Override
    public void onJobFinished(ServiceJob job, Intent result) {
        // A job that finishes with a null result causes no broadcast at all.
        if (result != null) {
            LocalBroadcastManager.getInstance(mContext).sendBroadcast(result);
        }
    }
}
