/*
 * Contract for handling media items returned for a hashtag filter.
 */
package com.fendevo.android.core.dataproviders.processor;

import com.fendevo.android.core.api.responsemodels.MediaStreamResponses;

import java.util.List;

public interface MediaStreamFilteredGetProcessor {
    void processFilteredMediaItems(String hashtag, List<MediaStreamResponses.MediaItemJson> items);
}
