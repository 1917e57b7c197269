/*
 * Reads links by id, by menu or as a menu's single item through Callback; the two load methods
 * start fetching them.
 */
package com.fendevo.android.core.dataproviders;

import com.fendevo.android.core.model.Link;

import java.util.List;

public interface LinkProvider extends DataProvider {
    void getLink(Integer linkId, Callback<Link> callback);

    void getLinksForMenu(Integer menuId, Callback<List<Link>> callback);

    void loadLinksForMenu(Integer menuId);

    void loadLink(int menuId, int itemId);

    void getSingleItemMenu(Integer menuId, Callback<Link> callback);
}
