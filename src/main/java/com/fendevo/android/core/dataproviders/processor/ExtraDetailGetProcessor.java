/*
 * Generic contract for storing one extras detail response for a menu and item id.
 */
package com.fendevo.android.core.dataproviders.processor;

import com.fendevo.android.core.api.responsemodels.ExtrasApiResponses;

public interface ExtraDetailGetProcessor<J extends ExtrasApiResponses.ExtrasJson> {
    void processExtrasDetails(Integer menuId, Integer itemId, J extras);
}
