package com.fendevo.android.core.presenters.impl;

import com.fendevo.android.core.dataproviders.ContactProvider;
import com.fendevo.android.core.model.Contact;
import com.fendevo.android.core.model.ContactDefinition;

/**
 * Detail presenter of one contact, laid out by the contact definitions.
 */
public class ContactDetailPresenterImpl extends ExtrasDetailPresenterImpl<Contact, ContactDefinition> {

    public ContactDetailPresenterImpl(ContactProvider provider, Contact contact) {
        super(provider, contact);
    }
}
