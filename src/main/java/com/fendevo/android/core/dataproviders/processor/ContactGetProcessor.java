/*
 * Processor contract for a menu's contact list response, typed to ContactJson.
 */
package com.fendevo.android.core.dataproviders.processor;

import com.fendevo.android.core.api.responsemodels.ContactApiResponses;

public interface ContactGetProcessor extends ExtrasGetProcessor<ContactApiResponses.ContactJson> {
}
