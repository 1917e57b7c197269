package com.fendevo.android.core.dataproviders;

/**
 * A source of data that tells its listeners when its content changed.
 */
public interface DataProvider {
    void addUpdateListener(Listener listener);

    void removeUpdateListener(Listener listener);
}
