/*
 * Stored field definition for extras: besides the Base ids and dates it keeps a key, a title and a
 * position, registered as storage columns and filled by update.
 */
package com.fendevo.android.core.model;

import com.welvodex.android.cdac.managedobjectstorage.EntityDescription;
import com.welvodex.android.cdac.managedobjectstorage.EntityProperty;

import java.util.Date;

/**
 * One labelled field of an Extras map: key is the map key, position the display order.
 */
public class ExtrasDefinition extends Base {

    private static final long serialVersionUID = 5562087134907321264L;

    private String key = null;

    private String title = null;

    private Integer position = null;

    public ExtrasDefinition() {}

    public static void registerProperties(EntityDescription description) {
        // Base columns are registered before the three own properties, whose names match the
        // fields.
        Base.registerProperties(description);
        description.registerProperty(EntityProperty.buildProperty("key", String.class));
        description.registerProperty(EntityProperty.buildProperty("title", String.class));
        description.registerProperty(EntityProperty.buildProperty("position", Integer.class));
    }

    /**
     * Every value is taken as given; null is stored as null.
     */
    public void update(Integer objectId, Date modifiedDate, Date createdDate, String key, String title, Integer position) {
        super.update(objectId, modifiedDate, createdDate);
        this.key = key;
        this.title = title;
        this.position = position;
    }

    public String getKey() {
        return key;
    }

    public String getTitle() {
        return title;
    }
}
