/*
 * Stored post picture: the BinaryFile columns plus the item and menu it belongs to, set together
 * through update.
 */
package com.fendevo.android.core.model;

import com.welvodex.android.cdac.managedobjectstorage.EntityDescription;
import com.welvodex.android.cdac.managedobjectstorage.EntityProperty;

/**
 * Picture of a media stream post.
 */
public class MediaAttachment extends BinaryFile {

    private static final long serialVersionUID = 5177305527163880241L;

    private Integer itemId = null;

    private Integer menuId = null;

    public static void registerProperties(EntityDescription entityDescription) {
        // BinaryFile columns come first, then itemId and menuId.
        BinaryFile.registerProperties(entityDescription);
        entityDescription.registerProperty(EntityProperty.buildProperty("itemId", Integer.class));
        entityDescription.registerProperty(EntityProperty.buildProperty("menuId", Integer.class));
    }

    /**
     * uri, hash, mimeType and filename go to BinaryFile unchanged.
     */
    public void update(String uri, String hash, String mimeType, String filename, Integer itemId, Integer menuId) {
        super.update(uri, hash, mimeType, filename);
        this.itemId = itemId;
        this.menuId = menuId;
    }

    /**
     * The image-loader URI of the picture.
     */
    public String getLinkUri() {
        // The stored uri itself is returned; no conversion happens.
        return getUri();
    }

    public Integer getItemId() {
        return itemId;
    }
}
