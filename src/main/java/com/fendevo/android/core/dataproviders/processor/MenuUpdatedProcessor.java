/*
 * Contract for reacting when a menu's stored contents changed.
 */
package com.fendevo.android.core.dataproviders.processor;

public interface MenuUpdatedProcessor {
    void processMenuContentsUpdated(Integer menuId);
}
