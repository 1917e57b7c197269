/*
 * An Item that also carries a single date. registerProperties chains Item's registration, which
 * itself chains Base's, before adding the date column, and updateEvent forwards every Item field
 * to updateItem before storing the date.
 */
package com.fendevo.android.core.model;

import com.welvodex.android.cdac.managedobjectstorage.EntityDescription;
import com.welvodex.android.cdac.managedobjectstorage.EntityProperty;

import java.util.Date;
import java.util.List;

public class Event extends Item {

    private static final long serialVersionUID = 1333939880102831196L;

    /**
     * database properties
     */

    private Date date = null;

    ///// Constructor and member methods

    /**
     * constructor
     */

    public Event() {}

    /**
     * model
     */

    public static void registerProperties(EntityDescription entityDescription) {
        Item.registerProperties(entityDescription);
        entityDescription.registerProperty(EntityProperty.buildProperty("date", Date.class));
    }

    /**
     * Takes the full updateItem argument list in the same order plus a trailing date, so a field
     * added to updateItem has to be added and forwarded here as well.
     */
    public void updateEvent(Integer objectId, Date modifiedDate, Date createdDate, Integer userId, Integer menuId, Date publishDate,
                               Integer readCount, Integer weight, Integer status, Boolean push, String title, String content,
                               Boolean feedbackReadEnabled, Boolean feedbackWriteEnabled, Boolean feedbackVoteEnabled, Integer socialCount,
                               Date flagsModified, Boolean flagOpened, Boolean flagMarkedAsRead,
                               List<Integer> categoryIds, String thumbnailHash, Date date) {
        super.updateItem(objectId, modifiedDate, createdDate, userId, menuId, publishDate, readCount, weight, status, push,
                title, content, feedbackReadEnabled, feedbackWriteEnabled, feedbackVoteEnabled, socialCount,
                flagsModified, flagOpened, flagMarkedAsRead, categoryIds, thumbnailHash);
        // The date is set after updateItem, which never touches it, so calling updateItem alone
        // leaves an event's date unchanged.
        this.date = date;
    }

    public Date getDate() {
        return date;
    }
}
