/*
 * Stores an item's attachment as a BinaryFile with two extra columns, the owning item id and the
 * offline flag, and offers a filename order for listing.
 */
package com.fendevo.android.core.model;

import com.welvodex.android.cdac.managedobjectstorage.EntityDescription;
import com.welvodex.android.cdac.managedobjectstorage.EntityProperty;

import java.util.Comparator;

/**
 * File attached to an item; offline-available attachments are downloaded ahead and kept.
 */
public class Attachment extends BinaryFile {

    private static final long serialVersionUID = 3301974408261526553L;

    /**
     * Case-insensitive by filename; a null filename sorts first.
     */
    public static final Comparator<Attachment> FILENAME_COMPARATOR = new Comparator<Attachment>() {
        @Override
        public int compare(Attachment a, Attachment b) {
            // With compareToIgnoreCase, "a.pdf" and "A.PDF" compare equal and "B.txt" sorts after
            // "a.pdf".
            String left = a.getFilename() == null ? "" : a.getFilename();
            String right = b.getFilename() == null ? "" : b.getFilename();
            return left.compareToIgnoreCase(right);
        }
    };

    private Integer itemId = null;

    private Boolean offlineAvailable = false;

    /**
     * Parent columns are registered first, then the two own ones under the field names.
     */
    public static void registerProperties(EntityDescription entityDescription) {
        BinaryFile.registerProperties(entityDescription);
        entityDescription.registerProperty(EntityProperty.buildProperty("itemId", Integer.class));
        entityDescription.registerProperty(EntityProperty.buildProperty("offlineAvailable", Boolean.class));
    }

    /**
     * The first four values go to BinaryFile; itemId and the flag are stored as given, null
     * included.
     */
    public void update(String uri, String hash, String mimeType, String filename, Integer itemId, Boolean offlineAvailable) {
        super.update(uri, hash, mimeType, filename);
        this.itemId = itemId;
        this.offlineAvailable = offlineAvailable;
    }

    public Integer getItemId() {
        return itemId;
    }

    public boolean isOfflineAvailable() {
        // A null flag, possible after update, counts as not offline available.
        return Boolean.TRUE.equals(offlineAvailable);
    }
}
