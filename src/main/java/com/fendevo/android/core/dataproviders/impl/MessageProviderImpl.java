/*
 * Binds the message store queries into ItemProviderImpl, so message menus get the shared item
 * loading, filtering and attachment handling under the "message" type.
 */
package com.fendevo.android.core.dataproviders.impl;

import com.welvodex.incrowd.android.framework.database.CDICStorage;
import com.fendevo.android.core.dataproviders.MessageProvider;
import com.fendevo.android.core.dataproviders.db.MessageFetchRequests;
import com.fendevo.android.core.model.Message;

public class MessageProviderImpl extends ItemProviderImpl<Message> implements MessageProvider {

    public MessageProviderImpl() {
        // The value ItemProviderImpl compares with the menu type extra of job results and sends
        // with each API call.
        super("message");
    }

    @Override
    protected CDICStorage.FetchRequest<Message> itemsForMenu(CDICStorage storage, Integer menuId) {
        return MessageFetchRequests.getItemsForMenu(storage, menuId);
    }

    @Override
    protected CDICStorage.FetchRequest<Message> item(CDICStorage storage, Integer itemId) {
        // ItemProviderImpl uses only the first row this request returns.
        return MessageFetchRequests.getItem(storage, itemId);
    }
}
