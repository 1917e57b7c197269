package com.fendevo.android.core.dataproviders;

import com.fendevo.android.core.app.IncrowdException;

/**
 * Answer of one asynchronous request.
 */
public interface Callback<T> {
    void onSuccess(T result);

    void onError(IncrowdException exception);
}
