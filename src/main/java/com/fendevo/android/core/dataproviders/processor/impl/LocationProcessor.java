/*
 * Binds the extras pipeline in ExtrasProcessorImpl to locations, using the generic
 * ExtrasDefinitionJson for definitions rather than a location-specific JSON type. The base class
 * handles the transactions and matching. This class names LocationProvider for updates and reads
 * stored locations and definitions through LocationFetchRequests.
 */
package com.fendevo.android.core.dataproviders.processor.impl;

import com.welvodex.android.cdac.utils.CollectionUtils;
import com.welvodex.incrowd.android.framework.database.CDICStorage;
import com.fendevo.android.core.api.responsemodels.ExtrasApiResponses;
import com.fendevo.android.core.api.responsemodels.LocationApiResponses;
import com.fendevo.android.core.dataproviders.LocationProvider;
import com.fendevo.android.core.dataproviders.db.LocationFetchRequests;
import com.fendevo.android.core.dataproviders.processor.LocationDefinitionGetProcessor;
import com.fendevo.android.core.dataproviders.processor.LocationDetailGetProcessor;
import com.fendevo.android.core.dataproviders.processor.LocationGetProcessor;
import com.fendevo.android.core.model.Location;
import com.fendevo.android.core.model.LocationDefinition;

import java.util.List;
import java.util.Set;

public class LocationProcessor extends ExtrasProcessorImpl<Location, LocationDefinition, LocationApiResponses.LocationJson, ExtrasApiResponses.ExtrasDefinitionJson>
        implements LocationGetProcessor, LocationDetailGetProcessor, LocationDefinitionGetProcessor {

    @Override
    protected Class<LocationProvider> getProvider() {
        return LocationProvider.class;
    }

    /**
     * Loads the stored locations with ids from the response; the base class matches entries to
     * them by id and creates entities for the rest.
     */
    @Override
    protected List<Location> getObjectsForIds(Set<Integer> ids, CDICStorage storage) {
        return CollectionUtils.nullSafe(LocationFetchRequests.getLocationsForIds(ids, getStorage()).fetch());
    }

    /**
     * The base class removes matched definitions from this list and deletes what remains, so it
     * must cover every stored location definition.
     */
    @Override
    protected List<LocationDefinition> getDefinitions(CDICStorage storage) {
        return CollectionUtils.nullSafe(LocationFetchRequests.getLocationDefinitions(getStorage()).fetch());
    }
}
