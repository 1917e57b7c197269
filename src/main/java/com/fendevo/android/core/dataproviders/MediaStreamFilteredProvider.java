package com.fendevo.android.core.dataproviders;

import com.fendevo.android.core.model.MediaItem;

import java.util.List;

public interface MediaStreamFilteredProvider extends DataProvider {

    interface MediaItemsFilteredArgs extends UpdateArgs {
        String getHashtag();

        List<MediaItem> getItems();
    }

    /**
     * Loads the menu's posts that carry the hashtag from the server, newest first; they reach the
     * listeners in MediaItemsFilteredArgs, with their attachments, and are not stored.
     */
    void loadItemsForHashtag(Integer menuId, String hashtag);
}
