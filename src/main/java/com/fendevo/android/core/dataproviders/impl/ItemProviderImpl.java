/*
 * Serves message or event items of one menu type, with their stored attachments. Subclasses supply
 * the two store queries, reads go through answer() to a callback, and each load* or sync* call
 * only starts an API job tagged with mType. Results come back as job callbacks, which isOwnJob
 * filters by menu type.
 */
package com.fendevo.android.core.dataproviders.impl;

import android.content.Intent;

import com.welvodex.android.cdac.utils.CollectionUtils;
import com.welvodex.incrowd.android.framework.database.CDICStorage;
import com.welvodex.incrowd.android.framework.services.api.APIServiceHelper;
import com.fendevo.android.core.api.ItemGetJob;
import com.fendevo.android.core.api.ItemsGetJob;
import com.fendevo.android.core.api.JsonApiJob2;
import com.fendevo.android.core.dataproviders.Callback;
import com.fendevo.android.core.dataproviders.ItemProvider;
import com.fendevo.android.core.dataproviders.db.AttachmentFetchRequests;
import com.fendevo.android.core.model.Item;

import java.util.List;

/**
 * Items of one menu type ("message" or "event"); details come with their stored attachments.
 */
public abstract class ItemProviderImpl<T extends Item> extends BaseProvider implements ItemProvider<T> {

    /**
     * The menu type string sent with every API call here and compared against the menu type extra
     * of job results.
     */
    private final String mType;

    protected ItemProviderImpl(String type) {
        super(ItemsGetJob.JOB_CALLBACK, ItemGetJob.JOB_CALLBACK);
        mType = type;
    }

    protected abstract CDICStorage.FetchRequest<T> itemsForMenu(CDICStorage storage, Integer menuId);

    protected abstract CDICStorage.FetchRequest<T> item(CDICStorage storage, Integer itemId);

    @Override
    protected boolean isOwnJob(Intent result) {
        // Message and event providers listen to the same job callbacks, so a result is kept only
        // when its menu type extra equals mType. A result without the extra yields null, and
        // equals(null) is false, so it is ignored.
        return mType.equals(result.getStringExtra(JsonApiJob2.EXTRA_MENU_TYPE));
    }

    private T withAttachments(CDICStorage storage, T item) {
        if (item != null) {
            // Replaces the item's attachments with the rows stored under its object id; a null
            // item is returned as is, which lets getItem pass through an empty fetch.
            item.setAttachments(CollectionUtils.nullSafe(AttachmentFetchRequests.getAttachmentsForItemId(storage, item.getObjectId()).fetch()));
        }
        return item;
    }

    @Override
    public void getItemsForMenu(Integer menuId, Callback<List<T>> callback) {
        answer(callback, storage -> {
            // withAttachments changes each item in place, so the returned list already carries
            // attachments; this costs one attachment query per item.
            List<T> items = itemsForMenu(storage, menuId).fetch();
            for (T item : items) {
                withAttachments(storage, item);
            }
            return items;
        });
    }

    @Override
    public void loadNewItemsForMenu(Integer menuId) {
        loadNewItemsForMenu(menuId, -1);
    }

    @Override
    public void loadNewItemsForMenu(Integer menuId, Integer lastItemId) {
        // Only starts a job; new rows are written by a processor and reported through the job
        // callbacks, not returned here.
        APIServiceHelper.getItems(getContext(), mType, menuId, lastItemId);
    }

    @Override
    public void syncItemFlagsForMenu(Integer menuId) {
        APIServiceHelper.getItemFlags(getContext(), mType, menuId);
    }

    @Override
    public void getItem(Integer itemId, Callback<T> callback) {
        // Only the first fetched row is used; if nothing is stored, withAttachments receives the
        // empty result unchanged.
        answer(callback, storage -> withAttachments(storage, CollectionUtils.first(item(storage, itemId).fetch())));
    }

    @Override
    public void loadItem(int menuId, int itemId) {
        APIServiceHelper.getItem(getContext(), mType, menuId, itemId);
    }

    @Override
    public void getSingleItemMenu(Integer menuId, Callback<T> callback) {
        // A single-item menu shows the first item of the menu's list, with the same attachment
        // lookup as getItem.
        answer(callback, storage -> withAttachments(storage, CollectionUtils.first(itemsForMenu(storage, menuId).fetch())));
    }

    @Override
    public void updateItemSocialCount(Integer menuId, Integer itemId) {
        APIServiceHelper.getItemSocialCount(getContext(), mType, menuId, itemId);
    }

    @Override
    public void markItemAsOpened(Integer menuId, Integer itemId) {
        APIServiceHelper.markItemAsOpened(getContext(), mType, menuId, itemId);
    }
}
