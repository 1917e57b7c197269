/*
 * Response models for the media stream: items with their attachments, likers, like flags, and the
 * page and single-item wrappers. MediaItemJson.updateModel copies an item into a MediaItem and
 * decides ownership against a given user id. MediaAttachmentJson.updateModel takes the parent
 * item, so each attachment records the item and menu it belongs to.
 */
package com.fendevo.android.core.api.responsemodels;

import com.welvodex.incrowd.android.framework.imageloader.IncrowdScheme;
import com.fendevo.android.core.model.MediaAttachment;
import com.fendevo.android.core.model.MediaItem;
import com.fendevo.android.core.model.MediaItemLikeFlags;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class MediaStreamResponses {

    public static class MediaItemJson {
        public Integer id;
        public Date createdDate;
        public Date modifiedDate;
        public Integer menuId;
        public String message;
        /**
         * The primitive likeCount and didLike default to 0 and false when the JSON leaves them
         * out, while the Integer ids stay null.
         */
        public int likeCount;
        public boolean didLike;
        public Integer userId;
        public String userName;
        public String userAlias;
        public List<MediaAttachmentJson> attachments = new ArrayList<>();

        public List<MediaAttachmentJson> getAttachments() {
            return attachments;
        }

        /**
         * The item counts as the current user's when its userId equals currentUserId.
         */
        public void updateModel(MediaItem item, Integer currentUserId) {
            // Ownership example: userId 42 with currentUserId 42 gives true. A null userId, or a
            // null currentUserId, gives false.
            item.updateItem(id, modifiedDate, createdDate, menuId, message, likeCount, didLike,
                    userId, userName, userAlias, userId != null && userId.equals(currentUserId));
        }
    }

    public static class MediaAttachmentJson {
        public String hash;
        public String mimeType;
        public String filename;

        public void updateModel(MediaItemJson parent, MediaAttachment attachment) {
            // The parent supplies id and menuId because the attachment JSON has neither. The hash
            // is passed both wrapped and raw.
            attachment.update(IncrowdScheme.ATTACHMENT.wrap(hash), hash, mimeType, filename, parent.id, parent.menuId);
        }
    }

    public static class MediaStreamUserJson {
        public String alias;
        public String username;

        public String getAlias() {
            return alias;
        }

        public String getUsername() {
            return username;
        }
    }

    public static class MediaItemsGetResponse {
        public List<MediaItemJson> items = new ArrayList<>();
        /**
         * False when absent. MediaStreamGetJob forwards it to its processor.
         */
        public boolean moreAvailable;
    }

    public static class MediaItemResponse {
        public MediaItemJson item;
    }

    public static class LikersResponse {
        public List<MediaStreamUserJson> likers = new ArrayList<>();
    }

    public static class LikesResponse {
        /**
         * Each entry binds straight into the model class MediaItemLikeFlags, with no JSON class of
         * its own.
         */
        public List<MediaItemLikeFlags> likes = new ArrayList<>();
    }
}
