package com.fendevo.android.core.model;

/**
 * Like state of one media item for the current user.
 */
public class MediaItemLikeFlags {

    private Integer itemId;

    private Boolean didLike = false;

    private int likeCount;

    public Integer getItemId() {
        return itemId;
    }

    public Boolean getDidLike() {
        return didLike;
    }

    public int getLikeCount() {
        return likeCount;
    }
}
