/*
 * Lists the contacts or locations of the menu in the arguments. The presenter gets the menu
 * provider, the type's extras provider and the menu. Each row's text joins all of the entry's
 * values with commas. A tap opens the detail fragment with the _detail layout and the tapped
 * entry.
 */
package com.fendevo.android.core.ui.fragment.extras;

import android.content.Intent;
import android.text.TextUtils;
import android.widget.ListAdapter;

import com.fendevo.android.core.R;
import com.fendevo.android.core.app.DataProviderHolder;
import com.fendevo.android.core.dataproviders.ContactProvider;
import com.fendevo.android.core.dataproviders.ExtrasProvider;
import com.fendevo.android.core.dataproviders.LocationProvider;
import com.fendevo.android.core.dataproviders.MenuProvider;
import com.fendevo.android.core.model.Extras;
import com.fendevo.android.core.presenters.ExtrasListPresenter;
import com.fendevo.android.core.presenters.impl.ExtrasListPresenterImpl;
import com.fendevo.android.core.ui.adapters.TitleAdapter;
import com.fendevo.android.core.ui.fragment.ListScreenFragment;
import com.fendevo.android.core.ui.screens.ExtrasListScreen;

import java.util.List;

/**
 * Contacts or locations of a menu, filtered by the search field. A row shows the entry's values
 * and opens its detail screen.
 */
public class ExtrasListFragment extends ListScreenFragment<Extras, ExtrasListScreen<Extras>, ExtrasListPresenter<Extras>> implements ExtrasListScreen<Extras> {

    private TitleAdapter<Extras> mAdapter;

    /**
     * The provider of a menu type: "contact", else the location provider.
     */
    static ExtrasProvider providerFor(String type) {
        DataProviderHolder holder = DataProviderHolder.getInstance();
        // Any type other than "contact", null included, gets the location provider.
        // ExtrasDetailFragment uses the same choice for search details.
        return "contact".equals(type) ? holder.get(ContactProvider.class) : holder.get(LocationProvider.class);
    }

    @Override
    @SuppressWarnings("unchecked")
    public ExtrasListPresenter<Extras> createPresenter() {
        // The arguments must hold a menu here, because its type is read straight away.
        return new ExtrasListPresenterImpl<Extras>(DataProviderHolder.getInstance().get(MenuProvider.class), providerFor(getMenu().getType()), getMenu());
    }

    @Override
    protected int getLayoutId() {
        // The base class wires up the search field only when this layout contains
        // R.id.search_field.
        return R.layout.fragment_search;
    }

    @Override
    protected ListAdapter createAdapter() {
        // Values are joined in the map's iteration order; for example, values Ann and 123 give
        // "Ann, 123".
        return mAdapter = new TitleAdapter<>(getActivity(), extras -> TextUtils.join(", ", extras.getExtrasMap().values()));
    }

    @Override
    public void setContent(List<Extras> entries) {
        mAdapter.setContent(entries);
    }

    @Override
    protected void onRowClick(int position) {
        // With the _detail layout rather than _search_detail, the detail presenter takes the entry
        // from EXTRA_ITEM instead of looking it up by ids.
        startFragment(new Intent()
                .putExtra("incrowd.defines.TYPE", getMenu().getType())
                .putExtra("incrowd.defines.LAYOUT", "_detail")
                .putExtra("incrowd.defines.EXTRA_MENU", getMenu())
                .putExtra("incrowd.defines.EXTRA_ITEM", mAdapter.getItem(position)));
    }
}
