/*
 * Contract for removing a deleted media item of a menu.
 */
package com.fendevo.android.core.dataproviders.processor;

public interface MediaItemDeleteProcessor {
    void processMediaItemDeleted(Integer menuId, Integer mediaItemId);
}
