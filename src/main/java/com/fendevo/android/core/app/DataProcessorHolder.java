/*
 * Keeps a map from class key to processor object, filled by register and read by get; the app's
 * instance is reached through LibraryApp.getCurrent(). start and stop walk every map value and
 * forward only to those extending BaseProcessor. A processor registered under two keys is
 * therefore started and stopped twice.
 */
package com.fendevo.android.core.app;

import com.welvodex.incrowd.android.framework.app.LibraryApp;
import com.fendevo.android.core.dataproviders.processor.impl.BaseProcessor;

import java.util.HashMap;
import java.util.Map;

/**
 * The processors of the app; one processor may be registered under several interfaces. Created by
 * LibraryApp.
 */
public class DataProcessorHolder {

    private final Map<Class<?>, Object> mProcessors = new HashMap<>();

    public static DataProcessorHolder getInstance() {
        return LibraryApp.getCurrent().getDataProcessorHolder();
    }

    public void register(Class<?> key, Object processor) {
        // Registering the same key again replaces the earlier processor.
        mProcessors.put(key, processor);
    }

    @SuppressWarnings("unchecked")
    public <T> T get(Class<T> key) {
        // Unchecked cast. An unknown key gives null, and a stored object that is not a T fails
        // with ClassCastException only where the caller uses it as T.
        return (T) mProcessors.get(key);
    }

    public void start(LibraryApp app) {
        // HashMap gives no order, so processors start and stop in no fixed sequence.
        for (Object processor : mProcessors.values()) {
            if (processor instanceof BaseProcessor) {
                ((BaseProcessor) processor).start(app);
            }
        }
    }

    public void stop() {
        for (Object processor : mProcessors.values()) {
            if (processor instanceof BaseProcessor) {
                ((BaseProcessor) processor).stop();
            }
        }
    }
}
