/*
 * Attachments write both the raw hash and its wrapped form straight into an Attachment model. Menu
 * graphics build a path from the whitelabel id, menu id and hash before wrapping it, and
 * thumbnails wrap only the hash.
 */
package com.fendevo.android.core.api.responsemodels;

import com.welvodex.incrowd.android.framework.imageloader.IncrowdScheme;
import com.fendevo.android.core.model.Attachment;

/**
 * File references inside other responses; each generateUri gives a URI the image loader resolves
 * against the API.
 */
public class FilesJson {

    public static class AttachmentJson {
        public String hash;
        public String mimeType;
        public String filename;
        public boolean offlineAvailable;

        /**
         * The caller supplies itemId because the attachment JSON carries no owner id of its own.
         */
        public void updateModel(Attachment attachment, Integer itemId) {
            attachment.update(IncrowdScheme.ATTACHMENT.wrap(hash), hash, mimeType, filename, itemId, offlineAvailable);
        }
    }

    public static class MenuGraphicJson {
        public String hash;
        public String mimeType;
        public String filename;

        public String generateUri(Integer whitelabelId, Integer menuId) {
            // The three arguments fill the %d, %d and %s slots in order. For example, 3, 7 and
            // "ab" give whitelabel/3/menu/7/graphic/ab/binary.
            return IncrowdScheme.MENU_GRAPHIC.wrap("whitelabel/%d/menu/%d/graphic/%s/binary", whitelabelId, menuId, hash);
        }
    }

    public static class ThumbnailJson {
        public String hash;

        public String generateUri() {
            // Unlike the attachment and graphic cases, a null hash gives null instead of a wrapped
            // value.
            return hash == null ? null : IncrowdScheme.THUMBNAIL.wrap(hash);
        }
    }
}
