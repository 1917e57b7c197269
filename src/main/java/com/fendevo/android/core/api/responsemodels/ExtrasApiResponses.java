/*
 * Response models for per-menu extras records and for their field definitions. Each updateModel
 * copies the parsed fields into the matching model object, and getIds gathers a parsed list's ids
 * into a set.
 */
package com.fendevo.android.core.api.responsemodels;

import com.fendevo.android.core.model.Extras;
import com.fendevo.android.core.model.ExtrasDefinition;

import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class ExtrasApiResponses {

    public static class ExtrasJson {
        public Integer id;
        public Date createdDate;
        public Date modifiedDate;
        public Integer menuId;
        public Date deletedDate;
        /**
         * The map starts empty, so an extras object missing from the JSON gives an empty map
         * rather than null.
         */
        public Map<String, String> extras = new HashMap<>();

        /**
         * Duplicate ids collapse into one entry. A null id is kept as a single null element, since
         * HashSet accepts null, and an empty list gives an empty set.
         */
        public static Set<Integer> getIds(List<? extends ExtrasJson> list) {
            Set<Integer> ids = new HashSet<>();
            for (ExtrasJson json : list) {
                ids.add(json.id);
            }
            return ids;
        }

        public Date getDeletedDate() {
            return deletedDate;
        }

        public void updateModel(Extras extras) {
            // this.extras is needed because the parameter named extras shadows the map field.
            extras.updateModel(id, modifiedDate, createdDate, menuId, deletedDate, this.extras);
        }
    }

    /**
     * One field of an extras object: the key into its extras map, a label and the display order.
     */
    public static class ExtrasDefinitionJson {
        public Integer id;
        public Date createdDate;
        public Date modifiedDate;
        public String key;
        public String title;
        public Integer position;

        public void updateModel(ExtrasDefinition definition) {
            definition.update(id, modifiedDate, createdDate, key, title, position);
        }
    }
}
