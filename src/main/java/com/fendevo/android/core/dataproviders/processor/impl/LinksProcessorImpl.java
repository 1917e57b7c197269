/*
 * Stores link entries for a menu and builds single links for detail updates. processLinks opens a
 * transaction and loads the stored links whose ids appear in the response. It updates the matches,
 * creates new entities for the rest, saves them all, and then notifies LinkProvider and
 * MenuUpdatedProcessor. Stored links missing from the response are left in place.
 * processLinkDetails builds an unsaved link and sends it to LinkProvider listeners.
 */
package com.fendevo.android.core.dataproviders.processor.impl;

import com.welvodex.android.cdac.utils.CollectionUtils;
import com.welvodex.incrowd.android.framework.database.CDICStorage;
import com.fendevo.android.core.api.responsemodels.LinkApiResponses;
import com.fendevo.android.core.app.DataProcessorHolder;
import com.fendevo.android.core.dataproviders.LinkProvider;
import com.fendevo.android.core.dataproviders.ObjectUpdatedArgs;
import com.fendevo.android.core.dataproviders.db.LinkFetchRequests;
import com.fendevo.android.core.dataproviders.processor.LinkDetailGetProcessor;
import com.fendevo.android.core.dataproviders.processor.LinksGetProcessor;
import com.fendevo.android.core.dataproviders.processor.MenuUpdatedProcessor;
import com.fendevo.android.core.model.Link;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

public class LinksProcessorImpl extends BaseProcessor implements LinksGetProcessor, LinkDetailGetProcessor {
    @Override
    public void processLinks(Integer menuId, List<LinkApiResponses.LinkJson> response) {
        // Null input, or a processor that is not started, leaves storage untouched and sends no
        // updates.
        if(response == null || !isStarted()){
            return;
        }

        CDICStorage storage = getStorage();
        storage.beginTransaction();
        List<Link> processedItems = new ArrayList<>();

        // Update links that already exist
        List<Link> existingItems = getLinksForIds(LinkApiResponses.LinkJson.getIds(response), storage);
        for(int i=0; i < response.size(); i++){
            LinkApiResponses.LinkJson itemJson = response.get(i);

            Link item = Link.objectWithId(existingItems, itemJson.id);
            if(item == null){
                item = storage.getEntityInstance(Link.class);
            }
            processedItems.add(item);
            itemJson.updateModel(item);
        }

        storage.save(processedItems);

        storage.setTransactionSuccessful();
        storage.endTransaction();
        // Sent after endTransaction, so listeners are notified once the batch is committed.
        sendUpdate(new ProcessorUpdate<>(LinkProvider.class, this));
        DataProcessorHolder.getInstance().get(MenuUpdatedProcessor.class).processMenuContentsUpdated(menuId);
    }

    @Override
    public void processLinkDetails(Integer menuId, Integer itemId, LinkApiResponses.LinkJson linkJson) {
        Link link = getStorage().getEntityInstance(Link.class);
        linkJson.updateModel(link);

        sendUpdate(new ProcessorUpdate<>(LinkProvider.class, this, ObjectUpdatedArgs.with(link)));
    }

    /**
     * Protected so that a subclass can change how stored links are found; processLinks matches
     * response entries against this list by id.
     */
    protected List<Link> getLinksForIds(Set<Integer> ids, CDICStorage storage) {
        return CollectionUtils.nullSafe(LinkFetchRequests.getLinksForIds(ids, storage).fetch());
    }
}
