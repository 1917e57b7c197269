/*
 * Detail screen for a contact or location entry. createPresenter decides from the arguments. The
 * _search_detail layout gets a presenter that finds the entry by menu id and item id through the
 * provider for the type; otherwise, the serialized entry goes to a contact or location presenter.
 * The presenter answers through the two-argument setContent, which rebuilds one two-line row per
 * definition; the one-argument setContent does nothing. showLoading and showContent toggle only
 * the progress view.
 */
package com.fendevo.android.core.ui.fragment.extras;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fendevo.android.core.R;
import com.fendevo.android.core.app.DataProviderHolder;
import com.fendevo.android.core.dataproviders.ContactProvider;
import com.fendevo.android.core.dataproviders.LocationProvider;
import com.fendevo.android.core.model.Contact;
import com.fendevo.android.core.model.Extras;
import com.fendevo.android.core.model.ExtrasDefinition;
import com.fendevo.android.core.model.Location;
import com.fendevo.android.core.model.Menu;
import com.fendevo.android.core.presenters.ExtrasDetailPresenter;
import com.fendevo.android.core.presenters.impl.ContactDetailPresenterImpl;
import com.fendevo.android.core.presenters.impl.ExtrasSearchDetailPresenter;
import com.fendevo.android.core.presenters.impl.LocationDetailPresenterImpl;
import com.fendevo.android.core.ui.fragment.ScreenFragment;
import com.fendevo.android.core.ui.screens.ExtrasDetailScreen;

import java.util.List;

/**
 * One contact or location: a row for each of the server's definitions, with its title and the
 * entry's value for its key.
 */
public class ExtrasDetailFragment extends ScreenFragment<ExtrasDetailScreen<Extras, ExtrasDefinition>, ExtrasDetailPresenter<Extras, ExtrasDefinition>> implements ExtrasDetailScreen<Extras, ExtrasDefinition> {

    private LinearLayout mRows;
    private View mProgress;

    @Override
    @SuppressWarnings("unchecked")
    public ExtrasDetailPresenter<Extras, ExtrasDefinition> createPresenter() {
        Bundle args = getArguments();
        // "contact" picks the contact classes. Any other type, null included, is handled as a
        // location.
        String type = args.getString("incrowd.defines.TYPE");
        if ("_search_detail".equals(args.getString("incrowd.defines.LAYOUT"))) {
            // Here the entry isn't in the arguments and the ids are read instead; either id is 0
            // when it is absent.
            return new ExtrasSearchDetailPresenter(ExtrasListFragment.providerFor(type),
                    args.getInt("incrowd.defines.EXTRA_MENU_ID"), args.getInt("incrowd.defines.EXTRA_ITEM_ID"));
        }
        Extras extras = (Extras) args.getSerializable("incrowd.defines.EXTRA_ITEM");
        DataProviderHolder holder = DataProviderHolder.getInstance();
        // The raw cast lets each concrete presenter be returned as the shared Extras form.
        return (ExtrasDetailPresenter) ("contact".equals(type)
                ? new ContactDetailPresenterImpl(holder.get(ContactProvider.class), (Contact) extras)
                : new LocationDetailPresenterImpl(holder.get(LocationProvider.class), (Location) extras));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_extras_detail, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        mRows = view.findViewById(R.id.rows);
        mProgress = view.findViewById(R.id.loading_progress);
        // The views are found before super attaches the presenter, which may push content or
        // loading state straight away.
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public String getTitle() {
        Menu menu = (Menu) getArguments().getSerializable("incrowd.defines.EXTRA_MENU");
        // Same lookup as the list screens: the menu's display title, or null when the arguments
        // hold no menu.
        return menu == null ? null : menu.getDisplayTitle();
    }

    @Override
    public void setContent(Extras extras) {
    }

    @Override
    public void setContent(Extras extras, List<ExtrasDefinition> definitions) {
        // Old rows are removed first, so each call shows exactly the given definitions in their
        // order; three definitions give three rows. Entry values that no definition names are not
        // shown.
        mRows.removeAllViews();
        LayoutInflater inflater = LayoutInflater.from(getContext());
        for (ExtrasDefinition definition : definitions) {
            View row = inflater.inflate(android.R.layout.simple_list_item_2, mRows, false);
            ((TextView) row.findViewById(android.R.id.text1)).setText(definition.getTitle());
            ((TextView) row.findViewById(android.R.id.text2)).setText(extras.valueForKey(definition.getKey()));
            mRows.addView(row);
        }
    }

    @Override
    public void showLoading(boolean hasContent) {
        // Unlike the list screens, the existing rows stay visible, and hasContent is not used.
        mProgress.setVisibility(View.VISIBLE);
    }

    @Override
    public void showContent() {
        mProgress.setVisibility(View.GONE);
    }
}
