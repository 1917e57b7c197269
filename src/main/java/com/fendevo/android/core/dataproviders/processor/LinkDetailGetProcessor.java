/*
 * Contract for storing one link's detail response under its menu and item id.
 */
package com.fendevo.android.core.dataproviders.processor;

import com.fendevo.android.core.api.responsemodels.LinkApiResponses;

public interface LinkDetailGetProcessor {
    void processLinkDetails(Integer menuId, Integer itemId, LinkApiResponses.LinkJson link);
}
