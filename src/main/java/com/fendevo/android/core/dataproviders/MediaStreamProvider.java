/*
 * Media stream of a menu: stored posts, loading posts and the gaps between them, likes, likers,
 * deleting and posting. Posting and liker results come to listeners as MediaStreamItemPostedArgs
 * and MediaItemLikersUpdatedArgs.
 */
package com.fendevo.android.core.dataproviders;

import android.net.Uri;

import com.fendevo.android.core.model.MediaItem;

import java.util.List;

public interface MediaStreamProvider extends DataProvider {

    interface MediaStreamItemPostedArgs extends UpdateArgs {
        MediaItem getPostedItem();
    }

    interface MediaItemLikersUpdatedArgs extends UpdateArgs {
        List<String> getLikers();
    }

    void loadGapBetweenItems(Integer menuId, MediaItem newer, MediaItem older);

    /**
     * Stored items, newest first, with their attachments and gapAfterItem set.
     */
    void getItemsForMenu(Integer menuId, Callback<List<MediaItem>> callback);

    void loadItemsForMenu(Integer menuId);

    void likeItem(Integer menuId, Integer itemId, boolean like);

    void deleteItem(Integer menuId, Integer itemId);

    void loadLikers(Integer menuId, Integer itemId);

    /**
     * pictureOrNull may be null for a post with only a message.
     */
    void postItem(Integer menuId, String message, Uri pictureOrNull);
}
