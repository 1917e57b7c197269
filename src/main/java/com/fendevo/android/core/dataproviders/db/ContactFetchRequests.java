/*
 * Builds unrun queries for contacts and their definitions: by a set of ids, by menu, by one id,
 * and all definitions. Callers run them with fetch.
 */
package com.fendevo.android.core.dataproviders.db;

import com.welvodex.incrowd.android.framework.database.CDICStorage;
import com.fendevo.android.core.model.Contact;
import com.fendevo.android.core.model.ContactDefinition;

import java.util.Set;

public class ContactFetchRequests {

    /**
     * Arguments come ids first, storage second; whereIn matches any objectId in the set.
     */
    public static CDICStorage.FetchRequest<Contact> getContactsForIds(Set<Integer> ids, CDICStorage storage) {
        return storage.fetchRequest(Contact.class).whereIn("objectId", ids);
    }

    public static CDICStorage.FetchRequest<Contact> getContactsForMenu(CDICStorage storage, Integer menuId) {
        // Ascending objectId gives a menu's contacts a fixed order.
        return storage.fetchRequest(Contact.class).where("menuId", menuId).orderBy("objectId", true);
    }

    public static CDICStorage.FetchRequest<Contact> getContact(CDICStorage storage, Integer id) {
        // Even one id yields a list; ExtrasProviderImpl takes its first element.
        return storage.fetchRequest(Contact.class).where("objectId", id);
    }

    public static CDICStorage.FetchRequest<ContactDefinition> getContactDefinitions(CDICStorage storage) {
        // Definitions come in ascending position order.
        return storage.fetchRequest(ContactDefinition.class).orderBy("position", true);
    }
}
