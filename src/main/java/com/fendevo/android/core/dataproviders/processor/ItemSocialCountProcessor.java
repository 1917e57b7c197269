/*
 * Contract for storing one item's social count in a menu.
 */
package com.fendevo.android.core.dataproviders.processor;

public interface ItemSocialCountProcessor {
    void processItemSocialCount(Integer menuId, Integer itemId, Integer socialCount);
}
