/*
 * Contract run once the mark-all-as-read job has succeeded.
 */
package com.fendevo.android.core.dataproviders.processor;

public interface MarkAllAsReadProcessor {
    void processMarkAllAsRead();
}
