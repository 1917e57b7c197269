/*
 * Contract for applying synced like flags to stored media items.
 */
package com.fendevo.android.core.dataproviders.processor;

import com.fendevo.android.core.model.MediaItemLikeFlags;

import java.util.List;

public interface MediaStreamSyncLikesProcessor {
    void processLikeSync(List<MediaItemLikeFlags> likeFlags);
}
