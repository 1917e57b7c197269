/*
 * Reads a menu's media stream from the store and marks which items have a gap stored after them.
 * It also starts the jobs that load, page through gaps, like, delete, post and list likers. Every
 * write call returns at once, and its result comes back through one of the five job callbacks
 * passed to BaseProvider.
 */
package com.fendevo.android.core.dataproviders.impl;

import android.net.Uri;

import com.welvodex.incrowd.android.framework.services.api.APIServiceHelper;
import com.fendevo.android.core.api.MediaItemDeleteJob;
import com.fendevo.android.core.api.MediaItemLikeJob;
import com.fendevo.android.core.api.MediaItemLikersGetJob;
import com.fendevo.android.core.api.MediaItemPostJob;
import com.fendevo.android.core.api.MediaStreamGetJob;
import com.fendevo.android.core.dataproviders.Callback;
import com.fendevo.android.core.dataproviders.MediaStreamProvider;
import com.fendevo.android.core.dataproviders.db.MediaStreamFetchRequests;
import com.fendevo.android.core.model.MediaItem;
import com.fendevo.android.core.model.MediaItemGap;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class MediaStreamProviderImpl extends BaseProvider implements MediaStreamProvider {

    public MediaStreamProviderImpl() {
        // Each media write or read job gets its own callback action, so listeners hear about
        // posts, likes, deletes and liker lists as well as stream loads.
        super(MediaStreamGetJob.JOB_CALLBACK, MediaItemPostJob.JOB_CALLBACK, MediaItemLikeJob.JOB_CALLBACK,
                MediaItemDeleteJob.JOB_CALLBACK, MediaItemLikersGetJob.JOB_CALLBACK);
    }

    /**
     * Loads the items older than newer; the gap stored after newer is consumed.
     */
    @Override
    public void loadGapBetweenItems(Integer menuId, MediaItem newer, MediaItem older) {
        // newer must not be null. A null older becomes -1, so the job loads everything older than
        // newer without a lower bound.
        APIServiceHelper.getMediaStream(getContext(), menuId, newer.getObjectId(), (older != null) ? older.getObjectId() : -1);
    }

    @Override
    public void getItemsForMenu(Integer menuId, Callback<List<MediaItem>> callback) {
        answer(callback, storage -> {
            // Gap rows are keyed by the object id of the item they follow, so they are collected
            // once into a set for constant-time lookup per item.
            Set<Integer> gaps = new HashSet<>();
            for (MediaItemGap gap : MediaStreamFetchRequests.getGapsForMenu(storage, menuId).fetch()) {
                gaps.add(gap.getObjectId());
            }
            List<MediaItem> items = MediaStreamFetchRequests.getItemsForMenu(storage, menuId).fetch();
            for (MediaItem item : items) {
                // For example, with a gap row of id 42, only the item with object id 42 gets the
                // gap-after flag, and every other item gets false.
                item.setGapAfterItem(gaps.contains(item.getObjectId()));
                // Attachments are fetched with one query per item. The list is assigned as
                // fetched, without the null guard ItemProviderImpl uses.
                item.setAttachments(MediaStreamFetchRequests.getAttachmentsForItem(storage, item.getObjectId()).fetch());
            }
            return items;
        });
    }

    @Override
    public void loadItemsForMenu(Integer menuId) {
        // -1 for both bounds asks for the newest page. Like state is synced in a separate job that
        // runs alongside it.
        APIServiceHelper.getMediaStream(getContext(), menuId, -1, -1);
        APIServiceHelper.syncMediaStreamLikes(getContext(), menuId);
    }

    @Override
    public void likeItem(Integer menuId, Integer itemId, boolean like) {
        APIServiceHelper.likeMediaItem(getContext(), menuId, itemId, like);
    }

    @Override
    public void deleteItem(Integer menuId, Integer itemId) {
        APIServiceHelper.deleteMediaItem(getContext(), menuId, itemId);
    }

    @Override
    public void loadLikers(Integer menuId, Integer itemId) {
        APIServiceHelper.getMediaItemLikers(getContext(), menuId, itemId);
    }

    @Override
    public void postItem(Integer menuId, String message, Uri pictureOrNull) {
        APIServiceHelper.postMediaItem(getContext(), menuId, message, pictureOrNull);
    }
}
