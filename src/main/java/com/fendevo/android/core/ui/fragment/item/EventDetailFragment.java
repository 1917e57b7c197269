/*
 * Shows one event's detail screen, with a menu action that hands the event to a calendar app for
 * insertion. The layout argument picks the presenter. "_detail" builds one from the menu and item
 * objects the base fragment read from its arguments. "_search_detail" builds one from the menu and
 * event providers plus the menu and item ids in the arguments. Any other value gets a single-item
 * presenter. The three nested presenter classes only bind the generic base presenters to Event and
 * EventProvider and add the EventDetailPresenter interface.
 */
package com.fendevo.android.core.ui.fragment.item;

import android.content.Intent;
import android.os.Bundle;
import android.provider.CalendarContract;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import com.fendevo.android.core.R;
import com.fendevo.android.core.app.DataProviderHolder;
import com.fendevo.android.core.dataproviders.EventProvider;
import com.fendevo.android.core.dataproviders.MenuProvider;
import com.fendevo.android.core.model.Event;
import com.fendevo.android.core.presenters.EventDetailPresenter;
import com.fendevo.android.core.presenters.ItemDetailPresenter;
import com.fendevo.android.core.presenters.impl.ItemDetailPresenterImpl;
import com.fendevo.android.core.presenters.impl.ItemSearchDetailPresenter;
import com.fendevo.android.core.presenters.impl.ItemSingleItemPresenter;
import com.fendevo.android.core.utils.MenuUtils;

public class EventDetailFragment extends ItemDetailFragment<Event> {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without this, onCreateOptionsMenu below is not called and the save action never appears.
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_event_detail, container, false);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.menu_event_detail, menu);
        // The tint can only be applied after inflation, because the save item exists only once the
        // menu resource is in the menu.
        MenuUtils.tintIcon(menu, R.id.action_event_save, R.style.AppBar);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        Event event = getItem();
        // Save does nothing until an item is known; getItem falls back to the argument item before
        // the presenter delivers one.
        if(null != event && R.id.action_event_save == item.getItemId()) {
            // Prefills the calendar insert screen with the title and the start time in epoch
            // milliseconds taken from the event date; the user completes the entry there.
            Intent intent = new Intent(Intent.ACTION_INSERT)
                .setData(CalendarContract.Events.CONTENT_URI)
                .putExtra(CalendarContract.Events.TITLE,event.getTitle())
                .putExtra(CalendarContract.EXTRA_EVENT_BEGIN_TIME,event.getDate().getTime());
            // Starting only when some activity resolves the intent avoids an
            // ActivityNotFoundException on devices without a calendar app.
            if (intent.resolveActivity(getActivity().getPackageManager()) != null) {
                startActivity(intent);
            }
        }
        // The base result is returned even after save was handled, so this method never reports
        // the click as consumed itself.
        return super.onOptionsItemSelected(item);
    }

    @Override
    public ItemDetailPresenter<Event> createPresenter() {
        // A missing layout argument defaults to empty, which matches neither case-insensitive
        // check and so falls through to the single-item presenter.
        String layout = getArguments().getString("incrowd.defines.LAYOUT", "");
        if(true == layout.equalsIgnoreCase("_detail")) {
            return new EventDetailPresenterImpl(DataProviderHolder.getInstance().get(EventProvider.class), mArgsMenu, mArgsItem);
        } else if(true == layout.equalsIgnoreCase("_search_detail")){
            return new EventSearchDetailPresenter(DataProviderHolder.getInstance().get(MenuProvider.class),
                    DataProviderHolder.getInstance().get(EventProvider.class),
                    getArguments().getInt("incrowd.defines.EXTRA_MENU_ID"),
                    getArguments().getInt("incrowd.defines.EXTRA_ITEM_ID") );
        }
        return new EventSingleItemPresenterImpl(
                DataProviderHolder.getInstance().get(EventProvider.class),
                mArgsMenu,
                mArgsItem
        );
    }

    protected class EventDetailPresenterImpl extends ItemDetailPresenterImpl<Event, EventProvider> implements EventDetailPresenter {
        public EventDetailPresenterImpl(EventProvider dataProvider, com.fendevo.android.core.model.Menu menu, Event item) {
            super(dataProvider, menu, item);
        }
    }

    protected class EventSingleItemPresenterImpl extends ItemSingleItemPresenter<Event, EventProvider> implements EventDetailPresenter {
        public EventSingleItemPresenterImpl(EventProvider dataProvider, com.fendevo.android.core.model.Menu menu, Event item) {
            super(dataProvider, menu, item);
        }
    }

    /**
     * Unlike the other two, this presenter takes ids and both providers rather than ready Menu and
     * Event objects, so it needs no fragment fields and is static.
     */
    protected static class EventSearchDetailPresenter extends ItemSearchDetailPresenter<Event, EventProvider> implements EventDetailPresenter {
        public EventSearchDetailPresenter(MenuProvider menuProvider, EventProvider itemProvider, int menuId, int itemId) {
            super(menuProvider, itemProvider, menuId, itemId);
        }
    }
}
