/*
 * Supplies the three location store queries that ExtrasProviderImpl runs for the "location" type:
 * the locations of a menu, one location by id, and all location definitions.
 */
package com.fendevo.android.core.dataproviders.impl;

import com.welvodex.incrowd.android.framework.database.CDICStorage;
import com.fendevo.android.core.dataproviders.LocationProvider;
import com.fendevo.android.core.dataproviders.db.LocationFetchRequests;
import com.fendevo.android.core.model.Location;
import com.fendevo.android.core.model.LocationDefinition;

public class LocationProviderImpl extends ExtrasProviderImpl<Location, LocationDefinition> implements LocationProvider {

    public LocationProviderImpl() {
        // The type string ExtrasProviderImpl works with for locations.
        super("location");
    }

    @Override
    protected CDICStorage.FetchRequest<Location> forMenu(CDICStorage storage, Integer menuId) {
        return LocationFetchRequests.getLocationsForMenu(storage, menuId);
    }

    @Override
    protected CDICStorage.FetchRequest<Location> one(CDICStorage storage, Integer id) {
        return LocationFetchRequests.getLocation(storage, id);
    }

    @Override
    protected CDICStorage.FetchRequest<LocationDefinition> definitions(CDICStorage storage) {
        return LocationFetchRequests.getLocationDefinitions(storage);
    }
}
