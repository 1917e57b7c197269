/*
 * Holds the shared fields of a published entry, such as owner, menu, publishing state, read and
 * feedback flags, text and a thumbnail hash, on top of Base's id and dates. registerProperties
 * chains Base's registration and adds each persisted field; updateItem fills them all at once,
 * passing the id and dates to Base.update and the three flag fields to updateFlags. Category ids
 * are stored as one comma-separated string and decoded into a new list on each getCategories call.
 * The attachment list is not registered and is set only through setAttachments, while
 * moreAvailable and socialCount also have their own update methods.
 */
package com.fendevo.android.core.model;

import android.text.TextUtils;

import com.welvodex.android.cdac.managedobjectstorage.EntityDescription;
import com.welvodex.android.cdac.managedobjectstorage.EntityProperty;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class Item extends Base implements Serializable {

    private static final long serialVersionUID = 6622149827415485819L;

    /**
     * database properties
     */

    private Integer userId = null;

    private Integer menuId = null;

    private Date publishDate = null;

    private Integer status = null;

    private Integer readCount = null;

    private Boolean push = null;

    private Integer weight = null;

    /**
     * If more items are available.
     */
    private Boolean moreAvailable = null;

    /**
     * Last modified date of the flags
     */
    private Date flagsModified = null;

    /**
     * opened flag
     */
    private Boolean flagOpened = false;

    /**
     * marked as read flag
     */
    private Boolean flagMarkedAsRead = false;

    private Boolean feedbackReadEnabled = false;

    private Boolean feedbackWriteEnabled = false;

    private Boolean feedbackVoteEnabled = false;

    private Integer socialCount = null;

    private String title = null;

    private String content = null;

    private String thumbnailHash = null;

    /**
     * Comma-separated category ids, written by updateItem from a list and parsed back by
     * getCategories.
     */
    private String categories = null;

    /**
     * transient
     */

    private List<Attachment> attachments;

    ///// Constructor and member methods

    /**
     * default constructor
     */
    public Item() {
        // Sets the flag and feedback fields to false and the text, categories and attachments to
        // null, so a new item reads as unopened and unread with feedback disabled.
        super();
        this.flagOpened = false;
        this.flagMarkedAsRead = false;
        this.feedbackReadEnabled = false;
        this.feedbackWriteEnabled = false;
        this.feedbackVoteEnabled = false;

        this.socialCount = null;
        this.title = null;
        this.content = null;
        this.thumbnailHash = null;
        this.categories = null;
        this.attachments = null;
    }

    /**
     * Model
     */

    /**
     * registers fields
     *
     * @param entityDescription
     */
    public static void registerProperties(EntityDescription entityDescription) {

        // Base's properties are registered first, so the description lists the id and dates before
        // the item columns; Event chains this method the same way.
        Base.registerProperties(entityDescription);

        entityDescription.registerProperty(EntityProperty.buildProperty("userId", Integer.class));
        entityDescription.registerProperty(EntityProperty.buildProperty("menuId", Integer.class));
        entityDescription.registerProperty(EntityProperty.buildProperty("publishDate", Date.class));
        entityDescription.registerProperty(EntityProperty.buildProperty("status", Integer.class));
        entityDescription.registerProperty(EntityProperty.buildProperty("readCount", Integer.class));
        entityDescription.registerProperty(EntityProperty.buildProperty("push", Boolean.class));
        entityDescription.registerProperty(EntityProperty.buildProperty("weight", Integer.class));
        // moreAvailable is persisted, but updateItem never sets it; only updateMoreAvailable does,
        // so a full update keeps its earlier value.
        entityDescription.registerProperty(EntityProperty.buildProperty("moreAvailable", Boolean.class));

        entityDescription.registerProperty(EntityProperty.buildProperty("flagsModified", Date.class));
        entityDescription.registerProperty(EntityProperty.buildProperty("flagOpened", Boolean.class));
        entityDescription.registerProperty(EntityProperty.buildProperty("flagMarkedAsRead", Boolean.class));

        entityDescription.registerProperty(EntityProperty.buildProperty("feedbackReadEnabled", Boolean.class));
        entityDescription.registerProperty(EntityProperty.buildProperty("feedbackWriteEnabled", Boolean.class));
        entityDescription.registerProperty(EntityProperty.buildProperty("feedbackVoteEnabled", Boolean.class));
        entityDescription.registerProperty(EntityProperty.buildProperty("socialCount", Integer.class));

        entityDescription.registerProperty(EntityProperty.buildProperty("title", String.class));
        entityDescription.registerProperty(EntityProperty.buildProperty("content", String.class));
        entityDescription.registerProperty(EntityProperty.buildProperty("thumbnailHash", String.class));
        entityDescription.registerProperty(EntityProperty.buildProperty("categories", String.class));
    }

    public void updateItem(Integer objectId, Date modifiedDate, Date createdDate, Integer userId, Integer menuId, Date publishDate,
                              Integer readCount, Integer weight, Integer status, Boolean push, String title, String content,
                              Boolean feedbackReadEnabled, Boolean feedbackWriteEnabled, Boolean feedbackVoteEnabled, Integer socialCount,
                              Date flagsModified, Boolean flagOpened, Boolean flagMarkedAsRead,
                              List<Integer> categoryIds, String thumbnailHash) {
        super.update(objectId, modifiedDate, createdDate);
        // Flags are written through updateFlags, the same path used when only the flags change.
        updateFlags(flagsModified, flagOpened, flagMarkedAsRead);

        this.userId = userId;
        this.menuId = menuId;

        this.publishDate = publishDate;

        // Joins the ids with commas, so [3, 7] becomes "3,7"; an empty list gives an empty string,
        // which getCategories decodes back to an empty list.
        this.categories = TextUtils.join(",", categoryIds);
        this.status = status;
        this.readCount = readCount;
        this.push = push;
        this.weight = weight;

        this.thumbnailHash = thumbnailHash;
        this.feedbackReadEnabled = feedbackReadEnabled;
        this.feedbackWriteEnabled = feedbackWriteEnabled;
        this.feedbackVoteEnabled = feedbackVoteEnabled;
        this.socialCount = socialCount;

        this.title = title;
        this.content = content;
    }

    /**
     * @param flagsModified
     * @param flagOpened
     * @param flagMarkedAsRead
     */
    public void updateFlags(Date flagsModified, Boolean flagOpened, Boolean flagMarkedAsRead) {
        this.flagsModified = flagsModified;
        this.flagOpened = flagOpened;
        this.flagMarkedAsRead = flagMarkedAsRead;
    }

    /**
     * @param moreAvailable
     */
    public void updateMoreAvailable(Boolean moreAvailable) {
        this.moreAvailable = moreAvailable;
    }

    /**
     * @param socialCount
     */
    public void updateSocialCount(Integer socialCount) {
        // Changes the count alone, without touching the other fields that updateItem sets.
        this.socialCount = socialCount;
    }

    /**
     * sets the attachments
     *
     * @param attachments set by the de-serializing process
     */
    public void setAttachments(List<Attachment> attachments) {
        this.attachments = attachments;
    }

    /**
     * decodes the stringified categories array
     *
     * @param string
     * @return the list of integers
     */
    private List<Integer> decodeCategoriesArray(String string) {
        List<Integer> categoryIds = new ArrayList<>();
        // TextUtils.split returns no pieces for an empty string, so "" yields an empty list; each
        // piece is trimmed before parsing, so "3, 7" gives [3, 7].
        for (String idText : TextUtils.split(string, ",")) {
            try {
                // A piece that is not an integer is dropped, so "3,x,7" gives [3, 7] and the
                // result can be shorter than the stored list.
                categoryIds.add(Integer.parseInt(idText.trim()));
            } catch (NumberFormatException e) {
                // malformed entries are skipped
            }
        }

        return categoryIds;
    }

    @Override
    public String toString() {
        // Locale.US keeps the digits of the id and menu id in ASCII whatever the device locale.
        return String.format(Locale.US, "[id:%d menuId:%d]:%s", getObjectId(), menuId, title);
    }

    /**
     * accessors
     */

    public String getTitle() {
        return title;
    }

    public Integer getUserId() {
        return userId;
    }

    public Integer getMenuId() {
        return menuId;
    }

    public Date getPublishDate() {
        return publishDate;
    }

    public List<Integer> getCategories() {
        // A null column is treated as empty, so this never returns null; each call parses the
        // string again into a new list, so changing that list does not alter the stored string.
        return decodeCategoriesArray(categories == null ? "" : categories);
    }

    public Integer getStatus() {
        return status;
    }

    public Integer getReadCount() {
        return readCount;
    }

    public Integer getWeight() {
        return weight;
    }

    public Boolean getMoreAvailable() {
        return moreAvailable;
    }

    public Boolean wasPush() {
        // Returns the stored push value as it is, which is null when it was never set.
        return push;
    }

    public String getThumbnailHash() {
        return thumbnailHash;
    }

    public Integer getSocialCount() {
        return socialCount;
    }

    public Boolean isFeedbackVoteEnabled() {
        return feedbackVoteEnabled;
    }

    public Boolean isFeedbackReadEnabled() {
        return feedbackReadEnabled;
    }

    public Boolean isFeedbackWriteEnabled() {
        return feedbackWriteEnabled;
    }

    public List<Attachment> getAttachments() {
        // Not persisted; null until setAttachments is called, since the constructor clears it.
        return attachments;
    }

    public String getContent() {
        return content;
    }

    public Date getFlagsModified() {
        return flagsModified;
    }

    public Boolean getFlagMarkedAsRead() {
        return flagMarkedAsRead;
    }

    public Boolean getFlagOpened() {
        return flagOpened;
    }
}
