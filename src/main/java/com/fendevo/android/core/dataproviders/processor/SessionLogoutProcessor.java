/*
 * Contract for clearing state after logout.
 */
package com.fendevo.android.core.dataproviders.processor;

public interface SessionLogoutProcessor {
    void processLogout();
}
