/*
 * Turns media stream JSON responses into MediaItem and MediaAttachment entities and notifies
 * listeners through a ProcessorUpdate to MediaStreamProvider, or to MediaStreamFilteredProvider
 * for hashtag results. Stream pages, posted items, like changes and deletions are written to
 * CDICStorage inside a transaction. Detail and filtered results are built as entities but only
 * handed to listeners, never saved. Stream loading also maintains MediaItemGap records: the gap a
 * paged load consumed is deleted, and a new gap is stored at the earliest item of the page. Every
 * item-building path gets its attachment entities from processAttachments.
 */
package com.fendevo.android.core.dataproviders.processor.impl;

import android.text.TextUtils;

import com.welvodex.android.cdac.utils.CollectionUtils;
import com.welvodex.android.cdac.utils.DLog;
import com.welvodex.incrowd.android.framework.app.LibraryApp;
import com.welvodex.incrowd.android.framework.database.CDICStorage;
import com.fendevo.android.core.api.responsemodels.MediaStreamResponses;
import com.fendevo.android.core.app.DataProcessorHolder;
import com.fendevo.android.core.app.DataProviderHolder;
import com.fendevo.android.core.dataproviders.MediaStreamFilteredProvider;
import com.fendevo.android.core.dataproviders.MediaStreamProvider;
import com.fendevo.android.core.dataproviders.ObjectUpdatedArgs;
import com.fendevo.android.core.dataproviders.db.MediaStreamFetchRequests;
import com.fendevo.android.core.dataproviders.processor.MediaItemDeleteProcessor;
import com.fendevo.android.core.dataproviders.processor.MediaItemDetailGetProcessor;
import com.fendevo.android.core.dataproviders.processor.MediaItemLikeProcessor;
import com.fendevo.android.core.dataproviders.processor.MediaItemLikersProcessor;
import com.fendevo.android.core.dataproviders.processor.MediaItemPostProcessor;
import com.fendevo.android.core.dataproviders.processor.MediaStreamFilteredGetProcessor;
import com.fendevo.android.core.dataproviders.processor.MediaStreamGetProcessor;
import com.fendevo.android.core.dataproviders.processor.MediaStreamSyncLikesProcessor;
import com.fendevo.android.core.dataproviders.processor.MenuUpdatedProcessor;
import com.fendevo.android.core.model.MediaAttachment;
import com.fendevo.android.core.model.MediaItem;
import com.fendevo.android.core.model.MediaItemGap;
import com.fendevo.android.core.model.MediaItemLikeFlags;
import com.fendevo.android.core.model.Session;

import java.util.ArrayList;
import java.util.List;

/**
 * One instance implements eight processor interfaces, so each entry point below shares the same
 * started state and storage from BaseProcessor.
 */
public class MediaItemProcessor extends BaseProcessor implements MediaStreamGetProcessor, MediaStreamSyncLikesProcessor, MediaItemDetailGetProcessor, MediaItemPostProcessor, MediaItemLikeProcessor, MediaItemDeleteProcessor, MediaItemLikersProcessor, MediaStreamFilteredGetProcessor {

    @Override
    public void processMediaItems(final int aMenuId, final List<MediaStreamResponses.MediaItemJson> aMediaItems, boolean insertGapAtEnd, final int aGapConsumerObjectId, final int afterId) {
        if (aMediaItems == null || !isStarted()) {

            // Calling this method with a null list is actually harmless, so just return do nothing.
            return;
        }

        List<MediaAttachment> attachments = new ArrayList<>();
        CDICStorage storage = getStorage();
        storage.beginTransaction();

        // The session is read once before the loop, so every item in the page is built against the
        // same user id.
        final Session currentSession = LibraryApp.getCurrent().getCurrentSession();
        List<MediaItem> mediaItems = new ArrayList<>();
        try {
            for (MediaStreamResponses.MediaItemJson itemJson : aMediaItems) {

                // The entity is only created here. Nothing is written until the batch saves after
                // the loop, inside the same transaction.
                MediaItem mediaItem = storage.getEntityInstance(MediaItem.class);
                itemJson.updateModel(mediaItem, currentSession.getUserId());
                mediaItems.add(mediaItem);

                // Now store the attachments of the current item.
                attachments.addAll(processAttachments(storage, itemJson));
            }

            // Delete the gap that was consumed by loading these items; -1 means no gap was consumed.
            if (-1 != afterId) {
                // The gap is looked up by menu and afterId. first() of the fetch result is
                // null-checked, so a page with no matching gap deletes nothing.
                MediaItemGap gap = CollectionUtils.first(MediaStreamFetchRequests.getGapForId(storage, aMenuId, afterId).fetch());
                if (gap != null) {
                    storage.delete(gap);
                    DLog.i("DataProcessor", getClass().getSimpleName() + ".processMediaItems() Deleted old gap:" + gap);
                }
            }

            // Store a new gap after the earliest item (which is the last one in mediaItems)
            MediaItem earliestItem = CollectionUtils.last(mediaItems);
            // For a page whose items have object ids 50 down to 31, the new gap is keyed by the
            // last item's menu id and 31. An empty page gives a null earliestItem, so no gap is
            // stored.
            if (earliestItem != null && true == insertGapAtEnd) {
                MediaItemGap newGap = new MediaItemGap(earliestItem.getMenuId(), earliestItem.getObjectId());
                storage.save(newGap);
                DLog.i("DataProcessor", getClass().getSimpleName() + ".processMediaItems() Inserted new gap:" + newGap);
            }

            // Attachments and items are saved as two batch calls, still inside the open
            // transaction.
            storage.save(attachments);
            storage.save(mediaItems);

            DLog.i("DataProcessor", getClass().getSimpleName() + ".processMediaItems() saved " + mediaItems.size() + " items");
            DLog.i("DataProcessor", getClass().getSimpleName() + ".processMediaItems() saved " + attachments.size() + " attachments");

            storage.setTransactionSuccessful();
        } finally {
            storage.endTransaction();
        }

        // Only when no gap was consumed, report the menu contents as updated.
        if (-1 == afterId) {
            // This runs only after the transaction has closed. It asks MenuProcessorImpl to fetch
            // the menu and stamp it with a new lazy copy date.
            DataProcessorHolder.getInstance().get(MenuUpdatedProcessor.class).processMenuContentsUpdated(aMenuId);
        }

        // The update is sent with no args after every non-null page, whether or not a gap was
        // consumed.
        sendUpdate(new ProcessorUpdate(MediaStreamProvider.class, this));
    }

    @Override
    public void processMediaItemDetails(MediaStreamResponses.MediaItemJson aMediaItemJson) {
        MediaItem mediaItem = getStorage().getEntityInstance(MediaItem.class);
        aMediaItemJson.updateModel(mediaItem, LibraryApp.getCurrent().getCurrentSession().getUserId());

        List<MediaAttachment> attachments = processAttachments(getStorage(), aMediaItemJson);
        mediaItem.setAttachments(attachments);

        sendUpdate(new ProcessorUpdate(MediaStreamProvider.class, this, ObjectUpdatedArgs.with(mediaItem)));
    }

    @Override
    public void processFilteredMediaItems(final String aHashtag, List<MediaStreamResponses.MediaItemJson> aMediaItems) {
        if (aMediaItems == null || !isStarted()) {
            return;
        }

        // Not stored: the filtered posts reach the listeners through the args, with their attachments.
        final List<MediaItem> mediaItems = new ArrayList<>();
        // Each filtered item gets its attachments set directly on the model, because nothing is
        // saved from which they could be loaded later.
        for (MediaStreamResponses.MediaItemJson itemJson : aMediaItems) {
            MediaItem mediaItem = getStorage().getEntityInstance(MediaItem.class);
            itemJson.updateModel(mediaItem, LibraryApp.getCurrent().getCurrentSession().getUserId());
            mediaItem.setAttachments(processAttachments(getStorage(), itemJson));
            mediaItems.add(mediaItem);
        }

        // The anonymous args capture the hashtag and the built list, so listeners read exactly
        // this result.
        sendUpdate(new ProcessorUpdate(MediaStreamFilteredProvider.class, this, new MediaStreamFilteredProvider.MediaItemsFilteredArgs() {
            @Override
            public String getHashtag() {
                return aHashtag;
            }

            @Override
            public List<MediaItem> getItems() {
                return mediaItems;
            }
        }));
    }

    @Override
    public void processMediaItemPosted(MediaStreamResponses.MediaItemJson aMediaItemJson) {
        if (aMediaItemJson == null || !isStarted()) {
            return;
        }

        CDICStorage storage = getStorage();
        storage.beginTransaction();

        final MediaItem postedItem = storage.getEntityInstance(MediaItem.class);
        try {
            aMediaItemJson.updateModel(postedItem, LibraryApp.getCurrent().getCurrentSession().getUserId());

            // Load the gap between the item we posted and whatever was on top.
            MediaItem itemTopOfStream = CollectionUtils.first(MediaStreamFetchRequests.getTopItemForMenu(storage, postedItem.getMenuId()).fetch());
            // When the menu has no stored items there is nothing to bridge, so no gap load is
            // requested.
            if (itemTopOfStream != null) {
                MediaStreamProvider mediaStreamProvider = DataProviderHolder.getInstance().get(MediaStreamProvider.class);

                mediaStreamProvider.loadGapBetweenItems(postedItem.getMenuId(), postedItem, itemTopOfStream);
            }

            // The posted item and its attachments are committed together.
            storage.save(postedItem);
            storage.save(processAttachments(storage, aMediaItemJson));

            storage.setTransactionSuccessful();
        } finally {
            storage.endTransaction();
        }

        // Listeners receive the posted item itself through these args, in addition to the stored
        // copy.
        MediaStreamProvider.MediaStreamItemPostedArgs args = new MediaStreamProvider.MediaStreamItemPostedArgs() {
            @Override
            public MediaItem getPostedItem() {
                return postedItem;
            }
        };
        sendUpdate(new ProcessorUpdate(MediaStreamProvider.class, this, args));
    }

    @Override
    public void processMediaItemLiked(MediaStreamResponses.MediaItemJson aMediaItemJson) {

        if (aMediaItemJson == null || !isStarted()) {
            return;
        }

        CDICStorage storage = getStorage();
        MediaItem relevantItem = CollectionUtils.first(MediaStreamFetchRequests.getItemForId(storage, aMediaItemJson.id).fetch());
        if (relevantItem != null) {
            aMediaItemJson.updateModel(relevantItem, LibraryApp.getCurrent().getCurrentSession().getUserId());
            storage.save(relevantItem);
        }

        sendUpdate(new ProcessorUpdate(MediaStreamProvider.class, this));
    }

    @Override
    public void processLikeSync(List<MediaItemLikeFlags> aRelevantLikeFlags) {
        if (aRelevantLikeFlags == null || !isStarted()) {
            return;
        }

        CDICStorage storage = getStorage();
        storage.beginTransaction();

        List<MediaItem> itemsToSave = new ArrayList<>();
        for (MediaItemLikeFlags itemFlags : aRelevantLikeFlags) {

            MediaItem relevantItem = CollectionUtils.first(MediaStreamFetchRequests.getItemForId(storage, itemFlags.getItemId()).fetch());
            if (relevantItem == null) {

                // Skip flags for items that are not stored locally.
                continue;
            }

            relevantItem.syncLikes(itemFlags.getDidLike(), itemFlags.getLikeCount());
            itemsToSave.add(relevantItem);
        }

        storage.save(itemsToSave);

        storage.setTransactionSuccessful();
        storage.endTransaction();

        sendUpdate(new ProcessorUpdate(MediaStreamProvider.class, this));
    }

    @Override
    public void processMediaItemDeleted(Integer aMenuId, Integer aMediaItemId) {
        if (!isStarted()) {
            return;
        }

        CDICStorage storage = getStorage();
        storage.beginTransaction();

        MediaItem itemToDelete = CollectionUtils.first(MediaStreamFetchRequests.getItemForId(storage, aMediaItemId).fetch());
        List<MediaAttachment> attachments = CollectionUtils.nullSafe(MediaStreamFetchRequests.getAttachmentsForItem(storage, aMediaItemId).fetch());
        List<MediaItemGap> gapsForItem = CollectionUtils.nullSafe(MediaStreamFetchRequests.getGapForId(storage, aMenuId, aMediaItemId).fetch());

        storage.delete(attachments);
        storage.delete(gapsForItem);
        storage.delete(itemToDelete);

        storage.setTransactionSuccessful();
        storage.endTransaction();

        sendUpdate(new ProcessorUpdate(MediaStreamProvider.class, this));
    }

    @Override
    public void processLikersForItem(int aObjectId, List<MediaStreamResponses.MediaStreamUserJson> aLikers) {
        if (aLikers == null || !isStarted()) {
            return;
        }

        MediaStreamProvider.MediaItemLikersUpdatedArgs args = new MediaStreamProvider.MediaItemLikersUpdatedArgs() {
            // The anonymous class owns this list, and the loop below fills it through getLikers(),
            // which returns the live list rather than a copy.
            List<String> likers = new ArrayList<>();

            @Override
            public List<String> getLikers() {
                return likers;
            }
        };
        for (MediaStreamResponses.MediaStreamUserJson user : aLikers) {
            // The alias is preferred. TextUtils.isEmpty treats both null and "" as empty, so
            // either falls back to the username.
            String chosenName = user.getAlias();
            if (TextUtils.isEmpty(chosenName)) {
                chosenName = user.getUsername();
            }
            args.getLikers().add(chosenName);
        }

        sendUpdate(new ProcessorUpdate(MediaStreamProvider.class, this, args));
    }

    /**
     * This is package-visible and static, so it uses only the storage passed in. It returns new,
     * unsaved attachment entities in JSON order, or an empty list when the item has no
     * attachments. Each model is filled from both its attachment JSON and the parent item JSON.
     */
    static List<MediaAttachment> processAttachments(CDICStorage aStorage, MediaStreamResponses.MediaItemJson aItemJson) {
        List<MediaAttachment> attachmentModels = new ArrayList<>();

        List<MediaStreamResponses.MediaAttachmentJson> attachmentJson = CollectionUtils.nullSafe(aItemJson.getAttachments());
        for (int i = 0; i < attachmentJson.size(); i++) {
            MediaStreamResponses.MediaAttachmentJson json = attachmentJson.get(i);

            MediaAttachment model = aStorage.getEntityInstance(MediaAttachment.class);
            json.updateModel(aItemJson, model);

            attachmentModels.add(model);
        }

        return attachmentModels;
    }
}
