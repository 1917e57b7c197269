/*
 * Reads stored links for a menu or by id and starts the link list and link detail API jobs. Unlike
 * items, links are returned without attachment lookups.
 */
package com.fendevo.android.core.dataproviders.impl;

import com.welvodex.android.cdac.utils.CollectionUtils;
import com.welvodex.incrowd.android.framework.services.api.APIServiceHelper;
import com.fendevo.android.core.api.LinkGetJob;
import com.fendevo.android.core.api.LinksGetJob;
import com.fendevo.android.core.dataproviders.Callback;
import com.fendevo.android.core.dataproviders.LinkProvider;
import com.fendevo.android.core.dataproviders.db.LinkFetchRequests;
import com.fendevo.android.core.model.Link;

import java.util.List;

public class LinkProviderImpl extends BaseProvider implements LinkProvider {

    public LinkProviderImpl() {
        // Hands BaseProvider the list and detail job callbacks whose results concern links.
        super(LinksGetJob.JOB_CALLBACK, LinkGetJob.JOB_CALLBACK);
    }

    @Override
    public void getLink(Integer linkId, Callback<Link> callback) {
        // Only the first row fetched for the id is delivered.
        answer(callback, storage -> CollectionUtils.first(LinkFetchRequests.getLink(storage, linkId).fetch()));
    }

    @Override
    public void getLinksForMenu(Integer menuId, Callback<List<Link>> callback) {
        answer(callback, storage -> LinkFetchRequests.getLinksForMenu(storage, menuId).fetch());
    }

    @Override
    public void loadLinksForMenu(Integer menuId) {
        APIServiceHelper.getLinks(getContext(), menuId);
    }

    @Override
    public void loadLink(int menuId, int itemId) {
        APIServiceHelper.getLink(getContext(), menuId, itemId);
    }

    @Override
    public void getSingleItemMenu(Integer menuId, Callback<Link> callback) {
        // A single-link menu delivers the first link of the menu's list.
        answer(callback, storage -> CollectionUtils.first(LinkFetchRequests.getLinksForMenu(storage, menuId).fetch()));
    }
}
