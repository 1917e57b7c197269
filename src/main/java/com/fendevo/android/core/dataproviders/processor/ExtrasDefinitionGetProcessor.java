/*
 * Generic contract for storing a list of extras definitions, with no menu id, for any definition
 * JSON type.
 */
package com.fendevo.android.core.dataproviders.processor;

import com.fendevo.android.core.api.responsemodels.ExtrasApiResponses;

import java.util.List;

public interface ExtrasDefinitionGetProcessor<J extends ExtrasApiResponses.ExtrasDefinitionJson> {
    void processDefinitions(List<J> definitions);
}
