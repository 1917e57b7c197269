package com.fendevo.android.core.model;

/**
 * Field definition of contact extras.
 */
public class ContactDefinition extends ExtrasDefinition {

    private static final long serialVersionUID = 3728610497125883016L;

    public ContactDefinition() {}
}
