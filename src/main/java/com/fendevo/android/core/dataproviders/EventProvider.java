/*
 * ItemProvider specialised to Event items, adding no methods of its own.
 */
package com.fendevo.android.core.dataproviders;

import com.fendevo.android.core.model.Event;

public interface EventProvider extends ItemProvider<Event> {
}
