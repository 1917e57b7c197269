package com.fendevo.android.core.model;

/**
 * Extras of a location menu.
 */
public class Location extends Extras {

    private static final long serialVersionUID = 1795024816530932667L;

    public Location() {}
}
