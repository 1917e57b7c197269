/*
 * Builds unrun queries for locations and their definitions: by a set of ids, by menu, by one id,
 * and all definitions. Callers run them with fetch.
 */
package com.fendevo.android.core.dataproviders.db;

import com.welvodex.incrowd.android.framework.database.CDICStorage;
import com.fendevo.android.core.model.Location;
import com.fendevo.android.core.model.LocationDefinition;

import java.util.Set;

public class LocationFetchRequests {

    public static CDICStorage.FetchRequest<Location> getLocationsForIds(Set<Integer> ids, CDICStorage storage) {
        // whereIn matches any objectId in the set, with no ordering applied.
        return storage.fetchRequest(Location.class).whereIn("objectId", ids);
    }

    public static CDICStorage.FetchRequest<Location> getLocationsForMenu(CDICStorage storage, Integer menuId) {
        // Ascending objectId gives a menu's locations a fixed order.
        return storage.fetchRequest(Location.class).where("menuId", menuId).orderBy("objectId", true);
    }

    public static CDICStorage.FetchRequest<Location> getLocation(CDICStorage storage, Integer id) {
        // Even one id yields a list; ExtrasProviderImpl takes its first element.
        return storage.fetchRequest(Location.class).where("objectId", id);
    }

    public static CDICStorage.FetchRequest<LocationDefinition> getLocationDefinitions(CDICStorage storage) {
        // Definitions come in ascending position order.
        return storage.fetchRequest(LocationDefinition.class).orderBy("position", true);
    }
}
