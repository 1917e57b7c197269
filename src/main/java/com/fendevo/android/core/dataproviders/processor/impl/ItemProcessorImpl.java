/*
 * Shared persistence logic for menu items of any model type, driven by the matching JSON type.
 * processItems upserts a page of items and their attachments in one transaction and maintains the
 * more-available flag that marks where paging continues. It then notifies the subclass's provider
 * and MenuUpdatedProcessor. processItemFlags and processItemSocialCount update items already in
 * storage, and processItemDetails builds an unsaved item with attachments for listeners.
 * processAttachmentsForItem syncs an item's stored attachments by hash. Subclasses supply the id
 * lookup and the provider class.
 */
package com.fendevo.android.core.dataproviders.processor.impl;

import com.welvodex.android.cdac.utils.CollectionUtils;
import com.welvodex.android.cdac.utils.DLog;
import com.welvodex.android.cdac.utils.Reflector;
import com.welvodex.incrowd.android.framework.app.LibraryApp;
import com.welvodex.incrowd.android.framework.database.CDICStorage;
import com.fendevo.android.core.api.responsemodels.FilesJson;
import com.fendevo.android.core.api.responsemodels.ItemApiResponses;
import com.fendevo.android.core.app.DataProcessorHolder;
import com.fendevo.android.core.app.attachment.AttachmentController;
import com.fendevo.android.core.dataproviders.ItemProvider;
import com.fendevo.android.core.dataproviders.ObjectUpdatedArgs;
import com.fendevo.android.core.dataproviders.db.AttachmentFetchRequests;
import com.fendevo.android.core.dataproviders.processor.ItemDetailGetProcessor;
import com.fendevo.android.core.dataproviders.processor.ItemFlagsProcessor;
import com.fendevo.android.core.dataproviders.processor.ItemSocialCountProcessor;
import com.fendevo.android.core.dataproviders.processor.ItemsGetProcessor;
import com.fendevo.android.core.dataproviders.processor.MenuUpdatedProcessor;
import com.fendevo.android.core.model.Attachment;
import com.fendevo.android.core.model.Item;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public abstract class ItemProcessorImpl<ItemType extends Item, JsonType extends ItemApiResponses.ItemJson> extends BaseProcessor
        implements ItemsGetProcessor<JsonType>, ItemDetailGetProcessor<JsonType>, ItemFlagsProcessor, ItemSocialCountProcessor {

    protected abstract List<ItemType> getItemsForIds(Set<Integer> ids, CDICStorage storage);
    protected abstract Class<? extends ItemProvider> getProvider();

    /**
     * Wraps a single id in a set so the subclass's batch lookup can be reused; callers treat a
     * null result as not stored.
     */
    protected ItemType getItemById(Integer itemId, CDICStorage storage){
        Set<Integer> ids = new HashSet<>();
        ids.add(itemId);
        List<ItemType> existingItems = getItemsForIds(ids, storage);
        return Item.objectWithId(existingItems, itemId);
    }

    @Override
    public void processItems(Integer menuId, Integer lastItemId, List<JsonType> response, boolean moreAvailable) {
        if(response == null || !isStarted()){
            return;
        }

        CDICStorage storage = getStorage();
        storage.beginTransaction();
        List<Item> processedItems = new ArrayList<>();

        // Update items that already exist
        List<ItemType> existingItems = getItemsForIds(ItemApiResponses.ItemJson.getIds(response), storage);
        // Attachment changes are collected across all items and written once after the loop,
        // inside the same transaction.
        ArrayList<Attachment> attachmentsToSave = new ArrayList<>();
        ArrayList<Attachment> attachmentsToDelete = new ArrayList<>();
        for(int i = 0; i < response.size(); i++){
            JsonType itemJson = response.get(i);

            Item item = Item.objectWithId(existingItems, itemJson.id);
            if(item == null){
                Class<ItemType> objClass = Reflector.getGenericType(getClass());
                item = getStorage().getEntityInstance(objClass);
            }
            processedItems.add(item);

            // updateModel runs before the attachment sync so that a newly created item already has
            // the object id used by the attachment lookup and by each attachment's updateModel.
            itemJson.updateModel(item);
            processAttachmentsForItem((ItemType) item, CollectionUtils.nullSafe(itemJson.attachments), attachmentsToSave, attachmentsToDelete);
            // If this response would set moreAvailable to true on the last item in it
            if(moreAvailable && i == response.size() - 1){
                // For example, a page of 20 entries with moreAvailable true flags only the 20th
                // item.
                item.updateMoreAvailable(true);
            }
            DLog.d("DataProcessor", getClass().getSimpleName() + ".handleCollection() Processed item:" + item);
        }

        // Update the item that we are currently setting the more available flag on to false, as we have more recent entries available then that
        // -1 means there is no such item
        if(-1 != lastItemId){
            Item item = null;
            // Find item directly in processed items, much faster then going to the db again.
            for(Item it : processedItems){
                if(it.getObjectId().equals(lastItemId)){
                    item = it;
                    break;
                }
            }

            // If we couldn't find it, get it from teh DB as fallback.
            if(item == null){
                // Grab from DB to be able to update it, and save it with the others
                item = getItemById(lastItemId, storage);
                if(item != null){
                    processedItems.add(item);
                }
            }

            if(item != null){
                item.updateMoreAvailable(false);
            }
        }

        // Attachments are deleted and saved before the items, all in one transaction, and updates
        // go out only after it ends.
        storage.delete(attachmentsToDelete);
        storage.save(attachmentsToSave);
        storage.save(processedItems);
        storage.setTransactionSuccessful();
        storage.endTransaction();
        sendUpdate(new ProcessorUpdate<>(getProvider(), this));
        DataProcessorHolder.getInstance().get(MenuUpdatedProcessor.class).processMenuContentsUpdated(menuId);
    }

    /**
     * Produces a transient item for a detail view. The entity and its attachments are built from
     * JSON and sent through ObjectUpdatedArgs without being saved, and the attachments here are
     * created with new Attachment() rather than from storage.
     */
    @Override
    public void processItemDetails(Integer menuId, Integer itemId, JsonType itemJson) {
        Class<ItemType> objClass = Reflector.getGenericType(getClass());
        ItemType item = getStorage().getEntityInstance(objClass);
        itemJson.updateModel(item);

        List<Attachment> attachmentObjects = new ArrayList<>();
        for(FilesJson.AttachmentJson attachmentJson : CollectionUtils.nullSafe(itemJson.attachments)){
            Attachment attachment = new Attachment();
            attachmentJson.updateModel(attachment, item.getObjectId());
            attachmentObjects.add(attachment);
        }
        item.setAttachments(attachmentObjects);

        sendUpdate(new ProcessorUpdate<>(getProvider(), this, ObjectUpdatedArgs.with(item)));
    }

    /**
     * Syncs one item's attachments by content hash. An existing attachment with a matching hash is
     * reused and taken off the existing list, and an unmatched one gets a new entity. Whatever
     * stays on the existing list is queued for deletion. Results go into the caller's lists, so
     * the caller decides when they are written. Example: stored hashes A, B and JSON hashes B, C
     * reuse B, create C and delete A.
     */
    protected void processAttachmentsForItem(ItemType item, List<FilesJson.AttachmentJson> json, List<Attachment> attachmentsToSave, List<Attachment> attachmentsToDelete) {
        // Check for updates to attachments
        CDICStorage storage = getStorage();
        List<Attachment> existingAttachments = CollectionUtils.nullSafe(AttachmentFetchRequests.getAttachmentsForItemId(storage, item.getObjectId()).fetch());
        for(int i = 0; i < json.size(); i++){
            FilesJson.AttachmentJson attachmentJson = json.get(i);
            Attachment attachment = Attachment.findWithHash(existingAttachments, attachmentJson.hash);

            if(attachment == null){
                attachment = storage.getEntityInstance(Attachment.class);
            } else {
                existingAttachments.remove(attachment);
            }

            attachmentsToSave.add(attachment);
            attachmentJson.updateModel(attachment, item.getObjectId());

            // If we should download this by default, and can't find it.. start the download now.
            if(attachment.isOfflineAvailable() && !AttachmentController.getInstance().isAttachmentAvailable(attachment)){
                // TODO: Give callback to give feedback to the user when the attachment is prepared
                AttachmentController.getInstance().downloadAttachment(LibraryApp.getCurrent(), attachment);
            }
        }

        // Remove any attachments that no longer exist
        attachmentsToDelete.addAll(existingAttachments);
    }

    @Override
    public void processItemFlags(Integer menuId, List<ItemApiResponses.ItemFlagsJson> flagsResponse) {
        // Flags for items not stored locally are skipped, and an empty list returns before a
        // transaction is opened.
        if (flagsResponse == null || flagsResponse.isEmpty() || !isStarted()) {
            return;
        }

        CDICStorage storage = getStorage();
        storage.beginTransaction();

        // Ids are gathered into a set so that one lookup covers all entries, even when an item id
        // repeats.
        Set<Integer> itemIds = new HashSet<>();
        for(int i = 0; i < flagsResponse.size(); i++){
            itemIds.add(flagsResponse.get(i).item_id);
        }
        List<ItemType> items = getItemsForIds(itemIds, storage);

        List<Item> updateItems = new ArrayList<>();
        for (int i = 0; i < flagsResponse.size(); i++) {
            ItemApiResponses.ItemFlagsJson itemFlags = flagsResponse.get(i);

            Item item = Item.objectWithId(items, itemFlags.item_id);
            if (item != null) {
                itemFlags.flags.updateModel(item);
                updateItems.add(item);
            }
        }

        storage.save(updateItems);
        storage.setTransactionSuccessful();
        storage.endTransaction();
        sendUpdate(new ProcessorUpdate<>(getProvider(), this));
    }

    @Override
    public void processItemSocialCount(Integer menuId, Integer itemId, Integer socialCount) {
        CDICStorage storage = getStorage();
        storage.beginTransaction();

        ItemType item = getItemById(itemId, storage);
        if(item != null){
            item.updateSocialCount(socialCount);
            storage.save(item);
        }

        storage.setTransactionSuccessful();
        storage.endTransaction();
        sendUpdate(new ProcessorUpdate<>(getProvider(), this));
    }
}
