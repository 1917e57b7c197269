package com.fendevo.android.core.model;

/**
 * Field definition of location extras.
 */
public class LocationDefinition extends ExtrasDefinition {

    private static final long serialVersionUID = 8150943362017746522L;

    public LocationDefinition() {}
}
