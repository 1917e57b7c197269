/*
 * Represents a user-posted media entry with a message, a like state and author details, built on
 * Base's id and dates. registerProperties chains Base's registration and also flags menuId as a
 * key, and updateItem fills all persisted fields at once through Base.update. The like state can
 * be overwritten from given values with syncLikes or flipped locally with toggleLikeLocally;
 * attachments and gapAfterItem are held only in memory and set through their setters.
 */
package com.fendevo.android.core.model;

import android.text.TextUtils;

import com.welvodex.android.cdac.managedobjectstorage.EntityDescription;
import com.welvodex.android.cdac.managedobjectstorage.EntityProperty;

import java.io.Serializable;
import java.util.Date;
import java.util.List;

public class MediaItem extends Base implements Serializable {

    private static final long serialVersionUID = 2703215436431941501L;

    /**
     * database properties
     */

    private Integer menuId = null;

    private String message = null;

    private Integer likeCount = null;

    private Boolean didLike = null;

    private Integer userId = null;

    private String userName = null;

    private String userAlias = null;

    /**
     * Starts as false for a new object, but updateItem and setFromCurrentUser can both store null.
     */
    private Boolean currentUser = false;

    /**
     * @_cdac.notDatabaseProperty
     */
    private List<MediaAttachment> attachments = null;

    /**
     * @_cdac.notDatabaseProperty
     */
    private Boolean gapAfterItem = false;

    public MediaItem() {}

    public static void registerProperties(EntityDescription description) {
        Base.registerProperties(description);

        // menuId carries the key flag, as Base's objectId does.
        description.registerProperty(EntityProperty.buildProperty("menuId", Integer.class, null, null, EntityProperty.FLAG_KEY));
        description.registerProperty(EntityProperty.buildProperty("message", String.class));
        description.registerProperty(EntityProperty.buildProperty("likeCount", Integer.class));
        description.registerProperty(EntityProperty.buildProperty("didLike", Boolean.class));
        description.registerProperty(EntityProperty.buildProperty("userId", Integer.class));
        description.registerProperty(EntityProperty.buildProperty("currentUser", Boolean.class));
        description.registerProperty(EntityProperty.buildProperty("userName", String.class));
        description.registerProperty(EntityProperty.buildProperty("userAlias", String.class));
    }

    public void updateItem(Integer objectId, Date modifiedDate, Date createdDate, Integer menuId,
                           String message, Integer likeCount, Boolean didLike,
                           Integer userId, String userName, String userAlias, Boolean currentUser) {

        // Equality and hashing come from Base and use only objectId, not menuId or any field set
        // here.
        super.update(objectId, modifiedDate, createdDate);

        this.menuId = menuId;
        this.message = message;
        this.likeCount = likeCount;
        this.didLike = didLike;
        this.userId = userId;
        this.userName = userName;
        this.userAlias = userAlias;
        this.currentUser = currentUser;
    }

    public Integer getMenuId() {
        return menuId;
    }

    public String getMessage() {
        return message;
    }

    public Integer getLikeCount() {
        return likeCount;
    }

    public Boolean getDidLike() {
        return didLike;
    }

    /**
     * Overwrites both like fields at once; the count is a primitive int, so this method cannot set
     * it back to null.
     */
    public void syncLikes(Boolean didLike, int likeCount) {
        this.didLike = didLike;
        this.likeCount = likeCount;
    }

    /**
     * toggles the like values for this model locally,
     * optimistically updating the didLike and the likeCount values.
     */
    public void toggleLikeLocally() {
        // A missing flag counts as not liked, and a missing count as 0.
        int count = this.likeCount == null ? 0 : this.likeCount;
        // Traced: liked with a count of 5 becomes not liked with 4; not liked or null with a null
        // count becomes liked with 1.
        if (Boolean.TRUE.equals(this.didLike)) {
            this.didLike = false;
            this.likeCount = count - 1;
        } else {
            this.didLike = true;
            this.likeCount = count + 1;
        }
    }

    public List<MediaAttachment> getAttachments() {
        return attachments;
    }

    /**
     * Not persisted; starts false and changes only through setGapAfterItem.
     */
    public Boolean getGapAfterItem() {
        return gapAfterItem;
    }

    public void setGapAfterItem(Boolean gapAfterItem) {
        this.gapAfterItem = gapAfterItem;
    }

    public Integer getUserId() {
        return userId;
    }

    public String getUserName() {
        return userName;
    }

    public String getAlias() {
        return userAlias;
    }

    public String getAliasOrUsername() {
        // Falls back to the user name when the alias is null or empty, so the result is null only
        // if the alias is empty and the user name is null.
        return TextUtils.isEmpty(userAlias) ? userName : userAlias;
    }

    public void setFromCurrentUser(Boolean fromCurrentUser) {
        this.currentUser = fromCurrentUser;
    }

    public Boolean isFromCurrentUser() {
        return this.currentUser;
    }

    public void setAttachments(List<MediaAttachment> attachments) {
        this.attachments = attachments;
    }
}
