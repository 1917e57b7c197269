/*
 * Contract for storing one media item's detail response.
 */
package com.fendevo.android.core.dataproviders.processor;

import com.fendevo.android.core.api.responsemodels.MediaStreamResponses;

public interface MediaItemDetailGetProcessor {
    void processMediaItemDetails(MediaStreamResponses.MediaItemJson item);
}
