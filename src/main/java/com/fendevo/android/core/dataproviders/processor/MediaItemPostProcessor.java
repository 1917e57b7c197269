/*
 * Contract for storing the media item a post job returns.
 */
package com.fendevo.android.core.dataproviders.processor;

import com.fendevo.android.core.api.responsemodels.MediaStreamResponses;

public interface MediaItemPostProcessor {
    void processMediaItemPosted(MediaStreamResponses.MediaItemJson item);
}
