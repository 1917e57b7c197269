/*
 * Event list presenter that shows the loaded events again after a provider error when any exist.
 */
package com.fendevo.android.core.presenters.impl;

import com.fendevo.android.core.app.IncrowdException;
import com.fendevo.android.core.dataproviders.DataProvider;
import com.fendevo.android.core.dataproviders.EventProvider;
import com.fendevo.android.core.model.Event;
import com.fendevo.android.core.model.Menu;

public class EventListPresenterImpl extends ItemListPresenterImpl<Event, EventProvider> {

    public EventListPresenterImpl(EventProvider provider, Menu menu) {
        super(provider, menu);
    }

    @Override
    public void onError(DataProvider provider, IncrowdException exception) {
        // Base error handling runs first, so showContent comes last and decides what remains
        // visible.
        super.onError(provider, exception);
        // A failed update leaves the shown list; handleError drops the error while content exists.
        if (hasContent()) {
            showContent();
        }
    }
}
