/*
 * ExtrasProvider fixed to Contact entries and their ContactDefinition field definitions.
 */
package com.fendevo.android.core.dataproviders;

import com.fendevo.android.core.model.Contact;
import com.fendevo.android.core.model.ContactDefinition;

public interface ContactProvider extends ExtrasProvider<Contact, ContactDefinition> {
}
