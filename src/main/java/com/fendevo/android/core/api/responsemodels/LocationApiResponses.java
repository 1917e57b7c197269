/*
 * Response shapes for locations, which reuse the extras models. One wrapper holds a list of
 * location objects and the other a list of plain extras definitions, and both lists are empty when
 * the field is missing.
 */
package com.fendevo.android.core.api.responsemodels;

import java.util.ArrayList;
import java.util.List;

public class LocationApiResponses {

    public static class LocationJson extends ExtrasApiResponses.ExtrasJson {
    }

    public static class LocationsGetResponse {
        public List<LocationJson> extras = new ArrayList<>();
    }

    public static class LocationDefinitionsGetResponse {
        public List<ExtrasApiResponses.ExtrasDefinitionJson> definitions = new ArrayList<>();
    }
}
