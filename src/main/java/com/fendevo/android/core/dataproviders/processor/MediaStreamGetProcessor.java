/*
 * Contract for storing a stream page, inserting an end gap and consuming the gap after
 * gapConsumerObjectId.
 */
package com.fendevo.android.core.dataproviders.processor;

import com.fendevo.android.core.api.responsemodels.MediaStreamResponses;

import java.util.List;

public interface MediaStreamGetProcessor {
    void processMediaItems(int menuId, List<MediaStreamResponses.MediaItemJson> items, boolean insertGapAtEnd, int gapConsumerObjectId, int afterId);
}
