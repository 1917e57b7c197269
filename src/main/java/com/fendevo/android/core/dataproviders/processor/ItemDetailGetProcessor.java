/*
 * Generic contract for storing one item's detail JSON under its menu and item id.
 */
package com.fendevo.android.core.dataproviders.processor;

import com.fendevo.android.core.api.responsemodels.ItemApiResponses;

public interface ItemDetailGetProcessor<J extends ItemApiResponses.ItemJson> {
    void processItemDetails(Integer menuId, Integer itemId, J item);
}
