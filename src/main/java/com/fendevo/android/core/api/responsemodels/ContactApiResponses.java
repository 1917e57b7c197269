/*
 * Response shapes for contacts, which reuse the extras models without adding fields. One wrapper
 * holds a list of contact objects and the other a list of their field definitions. Both lists
 * start empty, so a missing field yields an empty list.
 */
package com.fendevo.android.core.api.responsemodels;

import java.util.ArrayList;
import java.util.List;

public class ContactApiResponses {

    public static class ContactJson extends ExtrasApiResponses.ExtrasJson {
    }

    public static class ContactDefinitionJson extends ExtrasApiResponses.ExtrasDefinitionJson {
    }

    public static class ContactsGetResponse {
        public List<ContactJson> extras = new ArrayList<>();
    }

    public static class ContactDefinitionsGetResponse {
        public List<ContactDefinitionJson> definitions = new ArrayList<>();
    }
}
