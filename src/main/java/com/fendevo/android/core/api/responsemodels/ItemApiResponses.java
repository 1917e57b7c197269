/*
 * Response models shared by messages and events. ItemJson holds the common fields and copies them
 * into an Item. FlagsJson carries the opened and read state with its modified date. The small
 * wrappers carry flag lists and a social count. EventJson extends ItemJson, reuses thumbnailUri
 * and overrides updateModel to add its date.
 */
package com.fendevo.android.core.api.responsemodels;

import com.fendevo.android.core.model.Item;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class ItemApiResponses {

    /**
     * Fields shared by messages and events; the thumbnail is stored as its image-loader URI.
     */
    public static class ItemJson {
        public Integer id;
        public Date createdDate;
        public Date modifiedDate;
        public Integer userId;
        public Integer menuId;
        public Date publishDate;
        public Integer readCount;
        public Integer weight;
        public Integer status;
        public boolean push;
        public String title;
        public String content;
        public boolean feedbackReadEnabled;
        public boolean feedbackWriteEnabled;
        public boolean feedbackVoteEnabled;
        public Integer socialCount;
        /**
         * Initialised so that updateModel can read flags.modified and the others when the JSON has
         * no flags object. An explicit null in the JSON still replaces it.
         */
        public FlagsJson flags = new FlagsJson();
        public List<Integer> categories = new ArrayList<>();
        public FilesJson.ThumbnailJson thumbnail;
        /**
         * updateModel does not pass attachments on, so they remain only on this object.
         */
        public List<FilesJson.AttachmentJson> attachments = new ArrayList<>();

        /**
         * Works like ExtrasJson.getIds: duplicates collapse, a null id becomes one null element,
         * and an empty list gives an empty set.
         */
        public static Set<Integer> getIds(List<? extends ItemJson> items) {
            Set<Integer> ids = new HashSet<>();
            for (ItemJson item : items) {
                ids.add(item.id);
            }
            return ids;
        }

        /**
         * Two null cases give null: no thumbnail object, and a thumbnail without a hash (through
         * generateUri).
         */
        protected String thumbnailUri() {
            return thumbnail != null ? thumbnail.generateUri() : null;
        }

        public void updateModel(Item item) {
            item.updateItem(id, modifiedDate, createdDate, userId, menuId, publishDate, readCount, weight, status, push,
                    title, content, feedbackReadEnabled, feedbackWriteEnabled, feedbackVoteEnabled, socialCount,
                    flags.modified, flags.opened, flags.read, categories, thumbnailUri());
        }
    }

    public static class FlagsJson {
        public boolean opened;
        public boolean read;
        public Date modified;

        public void updateModel(Item item) {
            // Writes only the flag state; the other item fields are left alone.
            item.updateFlags(modified, opened, read);
        }
    }

    public static class ItemFlagsJson {
        /**
         * The field keeps the snake_case JSON key as its name, so Jackson binds it by name without
         * an annotation.
         */
        public Integer item_id;
        public FlagsJson flags = new FlagsJson();
    }

    public static class ItemFlagsResponse {
        public List<ItemFlagsJson> flags = new ArrayList<>();
    }

    public static class ItemSocialCountResponse {
        public Integer socialCount;
    }
}
