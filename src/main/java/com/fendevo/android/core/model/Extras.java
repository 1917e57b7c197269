/*
 * Adds a menu id, a deletion date and a free-form string-to-string map to the Base fields. The map
 * is persisted as one JSON string column: updateModel serializes the caller's map into it and
 * clears the cached parsed copy, and getExtrasMap parses that JSON lazily on first read and caches
 * the result, which valueForKey then queries.
 */
package com.fendevo.android.core.model;

import android.text.TextUtils;

import com.welvodex.android.cdac.managedobjectstorage.EntityDescription;
import com.welvodex.android.cdac.managedobjectstorage.EntityProperty;
import com.welvodex.android.cdac.utils.DLog;
import com.welvodex.incrowd.android.framework.utils.JsonParseUtils;
import com.fasterxml.jackson.core.type.TypeReference;

import java.io.Serializable;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

public class Extras extends Base implements Serializable {

    public static final String TAG = "ExtrasModel";

    private static final long serialVersionUID = 8917002813498884916L;

    /**
     * Prefix stripped by valueForKey, so "extras.color" and "color" read the same entry.
     */
    protected static String EXTRAS = "extras.";

    private Integer menuId = null;

    private Date deletedDate = null;

    private String extras = null;

    /**
     * Parsed cache of the extras JSON; null means it has not yet been parsed from the current
     * string.
     */
    private Map<String, String> extrasMapped = null;

    private static TypeReference<Map<String, String>> sExtrasTypeReference = new TypeReference<Map<String, String>>() {
    };


    /**
     * constructor
     */

    public Extras() {}

    /**
     * register properties
     *
     * @param description
     */
    public static void registerProperties(EntityDescription description) {
        Base.registerProperties(description);
        description.registerProperty(EntityProperty.buildProperty("menuId", Integer.class));
        description.registerProperty(EntityProperty.buildProperty("deletedDate", Date.class));
        description.registerProperty(EntityProperty.buildProperty("extras", String.class));
    }

    /**
     * accessors
     */

    public Integer getMenuId() {
        return menuId;
    }

    public Date getDeletedDate() {
        return deletedDate;
    }

    /**
     * utils
     */


    public boolean isDeleted() {
        // An object counts as deleted as soon as any deletion date is stored.
        return deletedDate != null;
    }

    /**
     * get an extras value by key, with or without the "extras." prefix
     */
    public String valueForKey(String key) {
        if (TextUtils.isEmpty(key))
            return null;

        if (true == key.startsWith(EXTRAS)) {
            return getExtrasMap().get(key.substring(EXTRAS.length()));
        }

        return getExtrasMap().get(key);
    }

    public Map<String, String> getExtrasMap() {
        if (extrasMapped == null) {
            try {
                // Parses once per JSON value; later calls return the same cached map until
                // updateModel clears it.
                extrasMapped = JsonParseUtils.getSharedObjectMapper().readValue(extras, sExtrasTypeReference);
            } catch (Exception e) {
                DLog.e(TAG, getClass().getSimpleName() + ".getExtrasMap()", e);
                // Any parse failure is logged and cached as an empty map, so callers get an empty
                // map instead of null and the same JSON is not parsed again until the next update.
                extrasMapped = new HashMap<>(0);
            }
        }
        return extrasMapped;
    }

    /**
     * updates model
     *
     * @param objectId
     * @param modifiedDate
     * @param createdDate
     * @param menuId
     * @param deletedDate
     * @param extras hashmap with extra values
     */
    public void updateModel(Integer objectId, Date modifiedDate, Date createdDate,
                               Integer menuId, Date deletedDate, Map<String, String> extras) {

        super.update(objectId, modifiedDate, createdDate);

        this.menuId = menuId;
        this.deletedDate = deletedDate;
        // The cached map is parsed again from the new JSON.
        this.extrasMapped = null;
        try {
            this.extras = JsonParseUtils.getSharedObjectMapper().writeValueAsString(extras);
        } catch (Exception e) {
            DLog.e(TAG, getClass().getSimpleName() + ".updateFromJson() exception serializing extras", e);
            // If serialization fails, any earlier non-empty JSON string is kept; otherwise "{}" is
            // stored so the column holds an empty JSON object and not nothing.
            if (TextUtils.isEmpty(this.extras)) {
                this.extras = "{}";
            }
        }
    }
}
