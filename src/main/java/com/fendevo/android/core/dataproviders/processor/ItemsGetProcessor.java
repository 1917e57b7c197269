/*
 * Contract for storing a page of items after lastItemId, with whether more pages are available.
 */
package com.fendevo.android.core.dataproviders.processor;

import com.fendevo.android.core.api.responsemodels.ItemApiResponses;

import java.util.List;

public interface ItemsGetProcessor<J extends ItemApiResponses.ItemJson> {
    void processItems(Integer menuId, Integer lastItemId, List<J> items, boolean moreAvailable);
}
