/*
 * Specialises ItemProcessorImpl for Message entities and MessageJson responses. It supplies the
 * lookup of stored messages by a set of ids and names MessageProvider as the provider that
 * receives updates.
 */
package com.fendevo.android.core.dataproviders.processor.impl;

import com.welvodex.android.cdac.utils.CollectionUtils;
import com.welvodex.incrowd.android.framework.database.CDICStorage;
import com.fendevo.android.core.api.responsemodels.MessageApiResponses;
import com.fendevo.android.core.dataproviders.ItemProvider;
import com.fendevo.android.core.dataproviders.MessageProvider;
import com.fendevo.android.core.dataproviders.db.MessageFetchRequests;
import com.fendevo.android.core.dataproviders.processor.MessageProcessor;
import com.fendevo.android.core.model.Message;

import java.util.List;
import java.util.Set;

public class MessageProcessorImpl extends ItemProcessorImpl<Message, MessageApiResponses.MessageJson> implements MessageProcessor {

    @Override
    protected List<Message> getItemsForIds(Set<Integer> itemIds, CDICStorage storage) {
        // nullSafe turns a null fetch result into an empty list for the caller.
        return CollectionUtils.nullSafe(MessageFetchRequests.getItemsForIds(itemIds, getStorage()).fetch());
    }

    @Override
    protected Class<? extends ItemProvider> getProvider() {
        return MessageProvider.class;
    }
}
