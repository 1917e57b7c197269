package com.fendevo.android.core.dataproviders.impl;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.Looper;

import com.welvodex.incrowd.android.framework.app.LibraryApp;
import com.welvodex.incrowd.android.framework.database.CDICStorage;
import com.fendevo.android.core.api.CallbackReceiver;
import com.fendevo.android.core.app.IncrowdException;
import com.fendevo.android.core.dataproviders.Callback;
import com.fendevo.android.core.dataproviders.DataProvider;
import com.fendevo.android.core.dataproviders.Listener;
import com.fendevo.android.core.dataproviders.UpdateArgs;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Shared provider plumbing: listeners, answers on the main thread, store access. While started,
 * failed results of the jobs named in the constructor reach the listeners' onError.
 */
public abstract class BaseProvider implements DataProvider {

    protected interface Query<T> {
        T run(CDICStorage storage);
    }

    private final List<Listener> mListeners = new CopyOnWriteArrayList<>();
    private final String[] mJobCallbacks;
    private CallbackReceiver mErrorReceiver;

    protected BaseProvider(String... jobCallbacks) {
        mJobCallbacks = jobCallbacks;
    }

    @Override
    public void addUpdateListener(Listener listener) {
        if (!mListeners.contains(listener)) {
            mListeners.add(listener);
        }
    }

    @Override
    public void removeUpdateListener(Listener listener) {
        mListeners.remove(listener);
    }

    public void start(LibraryApp app) {
        if (mErrorReceiver != null || mJobCallbacks.length == 0) {
            return;
        }
        IntentFilter filter = new IntentFilter();
        for (String action : mJobCallbacks) {
            filter.addAction(action);
        }
        mErrorReceiver = new CallbackReceiver() {
            @Override
            public void onSuccess(Intent intent) {
            }

            @Override
            public void onError(Intent intent, IncrowdException exception) {
                if (isOwnJob(intent)) {
                    notifyError(exception);
                }
            }
        };
        mErrorReceiver.register(app, filter);
    }

    public void stop() {
        if (mErrorReceiver != null) {
            mErrorReceiver.unregister(getContext());
            mErrorReceiver = null;
        }
    }

    /**
     * Whether a job result that came in on one of this provider's actions was started by it.
     */
    protected boolean isOwnJob(Intent result) {
        return true;
    }

    /**
     * Called on the main thread by DataProviderHolder for each ProcessorUpdate sent to this
     * provider.
     */
    public void notifyUpdate(UpdateArgs args) {
        for (Listener listener : mListeners) {
            listener.onUpdate(this, args);
        }
    }

    protected void notifyError(IncrowdException exception) {
        for (Listener listener : mListeners) {
            listener.onError(this, exception);
        }
    }

    protected Context getContext() {
        return LibraryApp.getCurrent();
    }

    protected CDICStorage getStorage() {
        return LibraryApp.getCurrent().getStorage();
    }

    /**
     * Reads the store now and answers on the main thread; with no open store the answer is null.
     */
    protected <T> void answer(final Callback<T> callback, Query<T> query) {
        CDICStorage storage = getStorage();
        final T result = (storage != null) ? query.run(storage) : null;
        post(() -> callback.onSuccess(result));
    }

    protected static void post(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }
}
