package com.fendevo.android.core.presenters.impl;

import com.fendevo.android.core.dataproviders.LocationProvider;
import com.fendevo.android.core.model.Location;
import com.fendevo.android.core.model.LocationDefinition;

/**
 * Detail presenter of one location, laid out by the location definitions.
 */
public class LocationDetailPresenterImpl extends ExtrasDetailPresenterImpl<Location, LocationDefinition> {

    public LocationDetailPresenterImpl(LocationProvider provider, Location location) {
        super(provider, location);
    }
}
