/*
 * Contract for storing the full menu list response.
 */
package com.fendevo.android.core.dataproviders.processor;

import com.fendevo.android.core.api.responsemodels.MenuApiResponses;

import java.util.List;

public interface MenusGetProcessor {
    void processMenus(List<MenuApiResponses.MenuJson> menus);
}
