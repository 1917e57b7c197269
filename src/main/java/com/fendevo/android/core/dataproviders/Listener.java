package com.fendevo.android.core.dataproviders;

import com.fendevo.android.core.app.IncrowdException;

/**
 * Receives the updates and errors of a DataProvider, on the main thread.
 */
public interface Listener {
    void onUpdate(DataProvider provider, UpdateArgs args);

    void onError(DataProvider provider, IncrowdException exception);
}
