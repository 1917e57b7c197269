package com.fendevo.android.core.presenters.impl;

import com.fendevo.android.core.dataproviders.EventProvider;
import com.fendevo.android.core.model.Event;
import com.fendevo.android.core.model.Menu;

public class EventListPresenterImpl extends ItemListPresenterImpl<Event, EventProvider> {

    public EventListPresenterImpl(EventProvider provider, Menu menu) {
        super(provider, menu);
    }
}
