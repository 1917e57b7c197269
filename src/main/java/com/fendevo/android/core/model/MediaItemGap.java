/*
 * Stored gap marker made of just two properties, the menu id and an item id, with none of the Base
 * fields.
 */
package com.fendevo.android.core.model;

import com.welvodex.android.cdac.managedobjectstorage.EntityDescription;
import com.welvodex.android.cdac.managedobjectstorage.EntityProperty;
import com.welvodex.android.cdac.managedobjectstorage.ManagedObject;

import java.util.Locale;

/**
 * Marks that older items after the item objectId of a media stream menu are not loaded yet.
 */
public class MediaItemGap extends ManagedObject {

    private Integer menuId = null;

    private Integer objectId = null;

    /**
     * The empty constructor leaves both ids null.
     */
    public MediaItemGap() {}

    public MediaItemGap(Integer menuId, Integer objectId) {
        this.menuId = menuId;
        this.objectId = objectId;
    }

    /**
     * Both properties are registered with FLAG_KEY.
     */
    public static void registerProperties(EntityDescription description) {
        description.registerProperty(EntityProperty.buildProperty("menuId", Integer.class, null, null, EntityProperty.FLAG_KEY));
        description.registerProperty(EntityProperty.buildProperty("objectId", Integer.class, null, null, EntityProperty.FLAG_KEY));
    }

    public Integer getObjectId() {
        return objectId;
    }

    @Override
    public String toString() {
        // A null id prints as "null"; menu 7 and item 120 give "MediaItemGap[menuId:7 after:120]".
        return String.format(Locale.US, "MediaItemGap[menuId:%d after:%d]", menuId, objectId);
    }
}
