package com.fendevo.android.core.dataproviders.processor.impl;

import com.welvodex.incrowd.android.framework.app.LibraryApp;
import com.welvodex.incrowd.android.framework.database.CDICStorage;
import com.fendevo.android.core.app.DataProviderHolder;

/**
 * Processors write job responses to the store; DataProcessorHolder starts them when the store
 * opens and stops them before it closes.
 */
public abstract class BaseProcessor {

    private volatile CDICStorage mStorage;
    private volatile boolean mStarted;

    public void start(LibraryApp app) {
        mStorage = app.getStorage();
        mStarted = true;
    }

    public void stop() {
        mStarted = false;
        mStorage = null;
    }

    public boolean isStarted() {
        return mStarted;
    }

    public CDICStorage getStorage() {
        return mStorage;
    }

    /**
     * The update reaches the provider's listeners on the main thread.
     */
    protected void sendUpdate(ProcessorUpdate update) {
        DataProviderHolder.getInstance().deliverUpdate(update);
    }
}
