/*
 * Contact provider for the menu type "contact": ExtrasProviderImpl does the reading, loading and
 * search, and this class only supplies the ContactFetchRequests queries it runs. The type string
 * goes out with load requests and decides which job results count as this provider's own.
 */
package com.fendevo.android.core.dataproviders.impl;

import com.welvodex.incrowd.android.framework.database.CDICStorage;
import com.fendevo.android.core.dataproviders.ContactProvider;
import com.fendevo.android.core.dataproviders.db.ContactFetchRequests;
import com.fendevo.android.core.model.Contact;
import com.fendevo.android.core.model.ContactDefinition;

public class ContactProviderImpl extends ExtrasProviderImpl<Contact, ContactDefinition> implements ContactProvider {

    public ContactProviderImpl() {
        // Results whose menu type extra is not "contact" are not treated as this provider's.
        super("contact");
    }

    @Override
    protected CDICStorage.FetchRequest<Contact> forMenu(CDICStorage storage, Integer menuId) {
        return ContactFetchRequests.getContactsForMenu(storage, menuId);
    }

    @Override
    protected CDICStorage.FetchRequest<Contact> one(CDICStorage storage, Integer id) {
        return ContactFetchRequests.getContact(storage, id);
    }

    @Override
    protected CDICStorage.FetchRequest<ContactDefinition> definitions(CDICStorage storage) {
        return ContactFetchRequests.getContactDefinitions(storage);
    }
}
