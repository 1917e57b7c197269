/*
 * Keeps providers in a class-keyed map and starts or stops every value that extends BaseProvider.
 * deliverUpdate carries a ProcessorUpdate to a provider. The update names its provider either by
 * class key or as the provider object itself. The notification is posted to the main looper, so
 * listeners run on the UI thread whichever thread called deliverUpdate.
 */
package com.fendevo.android.core.app;

import android.os.Handler;
import android.os.Looper;

import com.welvodex.incrowd.android.framework.app.LibraryApp;
import com.fendevo.android.core.dataproviders.impl.BaseProvider;
import com.fendevo.android.core.dataproviders.processor.impl.ProcessorUpdate;

import java.util.HashMap;
import java.util.Map;

/**
 * The providers of the app, each registered under its interface. Created by LibraryApp.
 */
public class DataProviderHolder {

    private final Map<Class<?>, Object> mProviders = new HashMap<>();

    public static DataProviderHolder getInstance() {
        return LibraryApp.getCurrent().getDataProviderHolder();
    }

    public void register(Class<?> key, Object provider) {
        // A second registration under the same key replaces the first.
        mProviders.put(key, provider);
    }

    @SuppressWarnings("unchecked")
    public <T> T get(Class<T> key) {
        return (T) mProviders.get(key);
    }

    public void start(LibraryApp app) {
        // Iteration follows HashMap order, which is unspecified; a provider stored under two keys
        // is started twice.
        for (Object provider : mProviders.values()) {
            if (provider instanceof BaseProvider) {
                ((BaseProvider) provider).start(app);
            }
        }
    }

    public void stop() {
        for (Object provider : mProviders.values()) {
            if (provider instanceof BaseProvider) {
                ((BaseProvider) provider).stop();
            }
        }
    }

    /**
     * Hands the update's args to its provider's listeners on the main thread.
     */
    public void deliverUpdate(final ProcessorUpdate update) {
        Object key = update.getProvider();
        // A Class is looked up in the map, and any other object is used as the provider itself.
        // For example, a class key that was never registered gives null.
        final Object provider = (key instanceof Class) ? mProviders.get(key) : key;
        // Results that are not a BaseProvider, including null, are dropped without error.
        if (provider instanceof BaseProvider) {
            // update.getArgs() runs inside the posted lambda, so the args are read on the main
            // thread when it executes, not at the moment of the call.
            new Handler(Looper.getMainLooper()).post(() -> ((BaseProvider) provider).notifyUpdate(update.getArgs()));
        }
    }
}
