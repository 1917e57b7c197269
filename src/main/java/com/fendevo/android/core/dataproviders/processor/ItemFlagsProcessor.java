/*
 * Contract for storing a menu's item flag responses, independent of the item JSON type.
 */
package com.fendevo.android.core.dataproviders.processor;

import com.fendevo.android.core.api.responsemodels.ItemApiResponses;

import java.util.List;

public interface ItemFlagsProcessor {
    void processItemFlags(Integer menuId, List<ItemApiResponses.ItemFlagsJson> flags);
}
