package com.fendevo.android.core.model;

/**
 * Extras of a contact menu.
 */
public class Contact extends Extras {

    private static final long serialVersionUID = 6931460271808152389L;

    public Contact() {}
}
