/*
 * ExtrasProvider fixed to Location entries and their LocationDefinition field definitions.
 */
package com.fendevo.android.core.dataproviders;

import com.fendevo.android.core.model.Location;
import com.fendevo.android.core.model.LocationDefinition;

public interface LocationProvider extends ExtrasProvider<Location, LocationDefinition> {
}
