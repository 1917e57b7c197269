/*
 * Contract for storing the list of links returned for a menu.
 */
package com.fendevo.android.core.dataproviders.processor;

import com.fendevo.android.core.api.responsemodels.LinkApiResponses;

import java.util.List;

public interface LinksGetProcessor {
    void processLinks(Integer menuId, List<LinkApiResponses.LinkJson> links);
}
