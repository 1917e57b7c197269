package com.fendevo.android.core.dataproviders.processor.impl;

import com.fendevo.android.core.dataproviders.UpdateArgs;

/**
 * An update for one provider, named by its registration class or given as the provider itself.
 */
public class ProcessorUpdate<P> {

    private final Object mProvider;
    private final UpdateArgs mArgs;

    public ProcessorUpdate(Object provider, Object source) {
        this(provider, source, UpdateArgs.EMPTY);
    }

    public ProcessorUpdate(Object provider, Object source, UpdateArgs args) {
        mProvider = provider;
        mArgs = args;
    }

    public Object getProvider() {
        return mProvider;
    }

    public UpdateArgs getArgs() {
        return mArgs;
    }
}
