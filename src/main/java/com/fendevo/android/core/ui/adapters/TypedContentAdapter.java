/*
 * Adapter that takes its whole content as one value of type T.
 */
package com.fendevo.android.core.ui.adapters;

public interface TypedContentAdapter<T> {
    void setContent(T content);
}
