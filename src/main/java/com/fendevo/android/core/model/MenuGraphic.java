/*
 * Stored menu image: BinaryFile columns plus key and menuId, which Menu.getGraphic compares to
 * pick an image.
 */
package com.fendevo.android.core.model;

import com.welvodex.android.cdac.managedobjectstorage.EntityDescription;
import com.welvodex.android.cdac.managedobjectstorage.EntityProperty;

/**
 * Image of a menu under a key such as "thumbnail".
 */
public class MenuGraphic extends BinaryFile {

    private static final long serialVersionUID = 8705538230462190719L;

    private String key = null;

    /**
     * Must equal the menu's object id for Menu.getGraphic to return this graphic.
     */
    private Integer menuId = null;

    public static void registerProperties(EntityDescription entityDescription) {
        // BinaryFile columns first, then key and menuId.
        BinaryFile.registerProperties(entityDescription);
        entityDescription.registerProperty(EntityProperty.buildProperty("key", String.class));
        entityDescription.registerProperty(EntityProperty.buildProperty("menuId", Integer.class));
    }

    /**
     * Here menuId comes before key, unlike the field and register order.
     */
    public void update(String uri, String hash, String mimeType, String filename, Integer menuId, String key) {
        super.update(uri, hash, mimeType, filename);
        this.menuId = menuId;
        this.key = key;
    }

    public String getKey() {
        return key;
    }

    public Integer getMenuId() {
        return menuId;
    }
}
