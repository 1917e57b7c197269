/*
 * Describes a stored file record keyed by its uri instead of a numeric id; it extends
 * ManagedObject directly, so it has none of Base's id or dates. registerProperties declares four
 * string columns with uri as the key, the protected update fills them, and equals and hashCode
 * compare only the uri, so two records with the same uri but different hashes are equal. The raw
 * MIME string is stored as given and sorted into a coarse MimeType on each read, and findWithHash
 * finds a file in a list by its hash.
 */
package com.fendevo.android.core.model;

import android.text.TextUtils;

import com.welvodex.android.cdac.managedobjectstorage.EntityDescription;
import com.welvodex.android.cdac.managedobjectstorage.EntityProperty;
import com.welvodex.android.cdac.managedobjectstorage.ManagedObject;

import java.io.Serializable;
import java.util.List;

public class BinaryFile extends ManagedObject implements Serializable {
    private static final long serialVersionUID = 1264205689168928673L;

    public enum MimeType {
        VIDEO, IMAGE, OTHER;

        /**
         * Classifies by a case-sensitive prefix only: "video/mp4" gives VIDEO, "image/png" gives
         * IMAGE, and null, "application/pdf" or "Video/mp4" give OTHER.
         */
        private static MimeType cast(String mimeTypeString) {
            if (mimeTypeString != null && mimeTypeString.startsWith("video/")) {
                return VIDEO;
            }
            if (mimeTypeString != null && mimeTypeString.startsWith("image/")) {
                return IMAGE;
            }
            return OTHER;
        }
    }

    /**
     * properties
     */

    private String uri = null;

    /**
     * The hash of the file.
     */
    private String hash = null;

    private String mimeType = null;

    private String filename = null;

    /**
     * model
     */

    public static void registerProperties(EntityDescription entityDescription) {

        // The uri is the key property, which matches the uri-only equals and hashCode below.
        entityDescription.registerProperty(EntityProperty.buildProperty("uri", String.class, EntityProperty.FLAG_KEY));
        entityDescription.registerProperty(EntityProperty.buildProperty("hash", String.class));
        entityDescription.registerProperty(EntityProperty.buildProperty("mimeType", String.class));
        entityDescription.registerProperty(EntityProperty.buildProperty("filename", String.class));

    }

    protected void update(String uri, String hash, String mimeType, String filename) {
        this.hash = hash;
        this.uri = uri;
        this.mimeType = mimeType;
        this.filename = filename;
    }

    /**
     * equals
     */

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        BinaryFile that = (BinaryFile) o;

        // TextUtils.equals treats two null uris as equal, which agrees with hashCode returning 0
        // for a null uri.
        return TextUtils.equals(uri, that.uri);

    }

    @Override
    public int hashCode() {
        return uri == null ? 0 : uri.hashCode();
    }

    /**
     * getters
     */

    public String getHash() {
        return hash;
    }

    public String getUri() {
        return uri;
    }

    public String getMimeTypeValue() {
        return mimeType;
    }

    public MimeType getMimeType() {
        return MimeType.cast(mimeType);
    }

    public String getFilename() {
        return filename;
    }

    @Override
    public String toString() {
        return String.format("%s(%s, %s, %s, %s)", getClass().getSimpleName(), uri, hash, mimeType, filename);
    }

    /**
     * utils
     */

    public static <T extends BinaryFile> T findWithHash(List<T> bfiles, String hash) {
        // Returns the first file whose hash matches; since TextUtils.equals matches null to null,
        // a null hash finds the first file that has no hash.
        for (T bfile : bfiles) {
            if (TextUtils.equals(hash, bfile.getHash())) {
                return bfile;
            }
        }

        return null;
    }
}
