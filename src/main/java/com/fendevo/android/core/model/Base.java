package com.fendevo.android.core.model;

import com.welvodex.android.cdac.managedobjectstorage.EntityDescription;
import com.welvodex.android.cdac.managedobjectstorage.EntityProperty;
import com.welvodex.android.cdac.managedobjectstorage.ManagedObject;

import java.io.Serializable;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * Managed object whose identity is objectId alone; subclasses register these columns through
 * registerProperties before their own.
 */
public class Base extends ManagedObject implements Serializable {

    private static final long serialVersionUID = 7925206208592532378L;

    /**
     * database properties
     */

    private Integer objectId = null;

    private Date modifiedDate = null;

    private Date createdDate = null;

    /**
     * constructor
     */

    public Base() {}

    /**
     * data model
     */

    /**
     * registers base properties in a {@link EntityDescription}
     *
     * @param description which will have the base properties registered
     */
    public static void registerProperties(EntityDescription description) {
        description.registerProperty(EntityProperty.buildProperty("objectId", Integer.class, null, null, EntityProperty.FLAG_KEY));
        description.registerProperty(EntityProperty.buildProperty("createdDate", Date.class));
        description.registerProperty(EntityProperty.buildProperty("modifiedDate", Date.class));
    }

    /**
     * updates the base object
     *
     * @param objectId     id of the object
     * @param modifiedDate when the object was modified
     * @param createdDate  when the object was created
     */
    public void update(Integer objectId, Date modifiedDate, Date createdDate) {
        this.objectId = objectId;
        this.modifiedDate = modifiedDate;
        this.createdDate = createdDate;
    }

    /**
     * accessors
     */

    public Integer getObjectId() {
        return objectId;
    }

    public Date getModifiedDate() {
        return modifiedDate;
    }

    public Date getCreatedDate() {
        return createdDate;
    }

    /**
     * mutators
     */

    void setObjectId(Integer id) {
        this.objectId = id;
    }

    /**
     * utility methods
     */

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        Base base = (Base) o;

        return objectId == null ? base.objectId == null : objectId.equals(base.objectId);

    }

    @Override
    public int hashCode() {
        return objectId == null ? 0 : objectId.hashCode();
    }

    @Override
    public String toString() {
        // A null id prints as "null", e.g. "Event[id:null]"; with id 42 it prints "Event[id:42]".
        return String.format(Locale.US, "%s[id:%d]", getClass().getSimpleName(), getObjectId());
    }

    /**
     * finds an item in a list by ID
     *
     * @param list where to seek the item
     * @param id of the item
     * @param <T> any extension of a base
     * @return the item selected or null
     */
    public static <T extends Base> T objectWithId(List<T> list, Integer id) {
        if (list == null || list.isEmpty()) {
            return null;
        }
        for (int i = 0; i < list.size(); i++) {
            if (id.equals(list.get(i).getObjectId())) {
                return list.get(i);
            }
        }

        return null;
    }
}
