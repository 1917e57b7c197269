/*
 * Lists events grouped under month headers. convertToContentRows wraps each event from the
 * presenter in an EventContent that records whether a month header goes above it. The adapter then
 * hands each row to an EventViewHolder, which fills the cell from the event. Headers depend on
 * list order, since only a change of month from the previous row triggers one. All holders share
 * one icon URI and one set of image options, both built once in a static block.
 */
package com.fendevo.android.core.ui.fragment.item;

import android.content.Context;
import android.os.Bundle;
import android.text.format.DateFormat;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.welvodex.incrowd.android.framework.app.LibraryApp;
import com.welvodex.incrowd.android.framework.imageloader.IncrowdScheme;
import com.welvodex.incrowd.android.framework.utils.DateTimeUtils;
import com.fendevo.android.core.R;
import com.fendevo.android.core.app.DataProviderHolder;
import com.fendevo.android.core.dataproviders.EventProvider;
import com.fendevo.android.core.model.Event;
import com.fendevo.android.core.presenters.ItemListPresenter;
import com.fendevo.android.core.presenters.impl.EventListPresenterImpl;
import com.fendevo.android.core.ui.adapters.ContentAdapter;
import com.fendevo.android.core.ui.adapters.ItemAdapter;
import com.fendevo.android.core.utils.stylar.Stylar;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class EventListFragment extends ItemListFragment<Event, EventListFragment.EventContent> {

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Text the list shows when there are no rows to display.
        setEmptyText(getString(R.string.events_empty));

        Stylar.get().style(getListView(), R.style.List_Event);
    }

    @Override
    public ItemListPresenter<Event> createPresenter() {
        return new EventListPresenterImpl(DataProviderHolder.getInstance().get(EventProvider.class), getMenu());
    }

    @Override
    public ItemAdapter<Event, EventContent, ?> createAdapter() {
        // The adapter starts with no rows and gets the holder class so it can create an
        // EventViewHolder for each cell_event view.
        return new ItemAdapter<>(getActivity(), R.layout.cell_event, getMenu(), new ArrayList<EventContent>(), EventViewHolder.class);
    }

    @Override
    protected List<EventContent> convertToContentRows(final List<Event> items) {
        // Null input yields an empty list rather than null.
        ArrayList<EventContent> eventContents = new ArrayList<EventContent>();
        int eventItemCount;
        Event event;
        boolean showHeader;

        int previousMonth = -1;

        if(null != items) {
            eventItemCount = items.size();
            // Each row is compared only with the row before it. For example, months 0, 0, 1 give
            // headers true, false, true, and months 0, 1, 0 give three headers.
            for (int i = 0; i < eventItemCount; i++) {
                event = items.get(i);

                // a header is shown whenever the month changes
                if ((-1 < previousMonth) && (previousMonth == DateTimeUtils.getField(event.getDate(), Calendar.MONTH))) {
                    showHeader = false;
                } else {
                    // Calendar.MONTH runs from 0 to 11, so the -1 start value never matches and
                    // the first row always gets a header.
                    previousMonth = DateTimeUtils.getField(event.getDate(), Calendar.MONTH);
                    showHeader = true;
                }
                eventContents.add(new EventContent(event, showHeader));
            }
        }
        return eventContents;
    }

    /**
     * Row wrapper pairing an event with the header flag computed in convertToContentRows; the
     * holder reads showHeader directly from the field.
     */
    public static class EventContent implements ContentAdapter.Content<Event>{

        Event event;
        boolean showHeader;

        public EventContent(Event event, boolean showHeader) {
            this.event = event;
            this.showHeader = showHeader;

        }

        @Override
        public Event getContent() {
            return event;
        }
    }

    public static class EventViewHolder extends ItemAdapter.ItemViewHolder<EventContent> {

        private TextView mHeader;
        private View mHeaderContainer;
        private TextView mTitle;
        private TextView mSubtitle;
        private ImageView mDayIcon;
        private TextView mDayLabel;
        private ImageView mPushPriority;

        static String eventIconUri;
        static DisplayImageOptions options;

        static {
            // Images are cached in memory and on disk, and the event icon drawable is shown if
            // loading fails.
            options = new DisplayImageOptions.Builder()
                    .cacheInMemory(true)
                    .cacheOnDisk(true)
                    .considerExifParams(true)
                    .showImageOnFail(R.drawable.ic_event_tint_24dp)
                    .build();
            // Evaluated once, when the class is first initialised, from the session current at
            // that moment; it uses the session's whitelabel id and a fixed file path.
            eventIconUri = IncrowdScheme.WHITELABEL_FILE.wrap("whitelabel/%s/file/%s/binary", LibraryApp.getCurrent().getCurrentSession().getWhitelabelId(), "image/calendar/event_cell/day_icon");
        }

        public EventViewHolder(View view) {
            super(view);

            mHeader = view.findViewById(R.id.header_title);
            mHeaderContainer = view.findViewById(R.id.header_container);
            mTitle = view.findViewById(R.id.title);
            mSubtitle = view.findViewById(R.id.subtitle);
            mDayLabel = view.findViewById(R.id.event_day_text);
            mDayIcon = view.findViewById(R.id.event_day_icon);
            mPushPriority = view.findViewById(R.id.push_icon);
        }

        @Override
        public void populateFrom(Context context, EventContent eventContent, int position) {
            Event event = eventContent.getContent();

            // The header text is set on every cell, even when the header is hidden, so a recycled
            // view never keeps another month's text.
            mHeader.setText(DateFormat.format("MMMM yyyy", event.getDate()));
            mHeaderContainer.setVisibility(eventContent.showHeader ? View.VISIBLE : View.GONE);
            mTitle.setText(event.getTitle());

            String subtitle = DateTimeUtils.timeString(event.getDate(), context);
            mSubtitle.setText(subtitle);

            // Concatenating with an empty string turns the int into text; passing the bare int to
            // setText would be read as a string resource id.
            mDayLabel.setText("" + DateTimeUtils.getDays(event.getDate(), Calendar.DAY_OF_MONTH));

            mPushPriority.setVisibility(event.wasPush()?View.VISIBLE:View.GONE);

            // Every cell loads the same icon URI; only mDayLabel carries the day number.
            ImageLoader.getInstance().displayImage(eventIconUri, mDayIcon, options);

            // Both branches restyle title and subtitle, so a recycled view never keeps the read or
            // unread look of an earlier event.
            if(eventContent.getContent().getFlagMarkedAsRead()) {
                Stylar.get().style(mTitle, R.style.Text_Event_Cell_Title_Read);
                Stylar.get().style(mSubtitle, R.style.Text_Event_Cell_Subtitle_Read);
            } else {
                Stylar.get().style(mTitle, R.style.Text_Event_Cell_Title_Unread);
                Stylar.get().style(mSubtitle, R.style.Text_Event_Cell_Subtitle_Unread);
            }

        }
    }

}
