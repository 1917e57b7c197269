/*
 * Generic contract for storing a menu's list of extras JSON of one type.
 */
package com.fendevo.android.core.dataproviders.processor;

import com.fendevo.android.core.api.responsemodels.ExtrasApiResponses;

import java.util.List;

public interface ExtrasGetProcessor<J extends ExtrasApiResponses.ExtrasJson> {
    void processExtras(Integer menuId, List<J> extras);
}
