/*
 * Contract for storing the likers list of the media item with the given object id.
 */
package com.fendevo.android.core.dataproviders.processor;

import com.fendevo.android.core.api.responsemodels.MediaStreamResponses;

import java.util.List;

public interface MediaItemLikersProcessor {
    void processLikersForItem(int objectId, List<MediaStreamResponses.MediaStreamUserJson> likers);
}
