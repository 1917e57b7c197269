/*
 * Binds the generic extras pipeline in ExtrasProcessorImpl to contacts. The base class runs the
 * transactions, matching and notifications for contact lists, contact details and definitions.
 * This class supplies the provider to notify and the stored rows, read through
 * ContactFetchRequests.
 */
package com.fendevo.android.core.dataproviders.processor.impl;

import com.welvodex.android.cdac.utils.CollectionUtils;
import com.welvodex.incrowd.android.framework.database.CDICStorage;
import com.fendevo.android.core.api.responsemodels.ContactApiResponses;
import com.fendevo.android.core.dataproviders.ContactProvider;
import com.fendevo.android.core.dataproviders.db.ContactFetchRequests;
import com.fendevo.android.core.dataproviders.processor.ContactDefinitionGetProcessor;
import com.fendevo.android.core.dataproviders.processor.ContactDetailGetProcessor;
import com.fendevo.android.core.dataproviders.processor.ContactGetProcessor;
import com.fendevo.android.core.model.Contact;
import com.fendevo.android.core.model.ContactDefinition;

import java.util.List;
import java.util.Set;

public class ContactProcessor extends ExtrasProcessorImpl<Contact, ContactDefinition, ContactApiResponses.ContactJson, ContactApiResponses.ContactDefinitionJson>
        implements ContactGetProcessor, ContactDetailGetProcessor, ContactDefinitionGetProcessor {

    @Override
    protected Class<ContactProvider> getProvider() {
        return ContactProvider.class;
    }

    /**
     * Loads the stored contacts whose ids appear in a response. The base class matches each JSON
     * entry to this list by id and creates a new entity when none matches.
     */
    @Override
    protected List<Contact> getObjectsForIds(Set<Integer> ids, CDICStorage storage) {
        return CollectionUtils.nullSafe(ContactFetchRequests.getContactsForIds(ids, getStorage()).fetch());
    }

    /**
     * The base class removes matched definitions from this list and deletes the rest, so it must
     * hold every stored contact definition.
     */
    @Override
    protected List<ContactDefinition> getDefinitions(CDICStorage storage) {
        return CollectionUtils.nullSafe(ContactFetchRequests.getContactDefinitions(getStorage()).fetch());
    }
}
