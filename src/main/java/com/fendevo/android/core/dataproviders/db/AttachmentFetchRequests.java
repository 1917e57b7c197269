/*
 * Builds, without running, the storage query for the Attachment rows of one item, matched on
 * itemId; callers run it with fetch.
 */
package com.fendevo.android.core.dataproviders.db;

import com.welvodex.incrowd.android.framework.database.CDICStorage;
import com.fendevo.android.core.model.Attachment;

public class AttachmentFetchRequests {

    public static CDICStorage.FetchRequest<Attachment> getAttachmentsForItemId(CDICStorage storage, Integer itemId) {
        return storage.fetchRequest(Attachment.class).where("itemId", itemId);
    }
}
