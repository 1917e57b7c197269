package com.fendevo.android.core.model;

/**
 * Item of a message menu.
 */
public class Message extends Item {

    private static final long serialVersionUID = 4089526380128869437L;

    public Message() {}
}
