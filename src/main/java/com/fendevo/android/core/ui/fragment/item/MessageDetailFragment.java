/*
 * Shows a message on a detail screen. The view comes from the event detail layout, and the
 * presenter is chosen from the layout string in the fragment's arguments. "_search_detail" builds
 * a presenter from the menu and item ids together with the menu provider. "_detail" builds the
 * general detail presenter from mArgsMenu and mArgsItem. Any other value builds the single item
 * presenter from those same two values.
 */
package com.fendevo.android.core.ui.fragment.item;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.fendevo.android.core.R;
import com.fendevo.android.core.app.DataProviderHolder;
import com.fendevo.android.core.dataproviders.MenuProvider;
import com.fendevo.android.core.dataproviders.MessageProvider;
import com.fendevo.android.core.model.Message;
import com.fendevo.android.core.presenters.ItemDetailPresenter;
import com.fendevo.android.core.presenters.impl.ItemDetailPresenterImpl;
import com.fendevo.android.core.presenters.impl.ItemSearchDetailPresenter;
import com.fendevo.android.core.presenters.impl.ItemSingleItemPresenter;

/**
 * Message detail screen; the presenter is picked from the layout argument as in EventDetailFragment.
 */
public class MessageDetailFragment extends ItemDetailFragment<Message> {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Reuses the event detail layout; attachToRoot is false because the fragment system adds
        // the returned view to the container itself.
        return inflater.inflate(R.layout.fragment_event_detail, container, false);
    }

    @Override
    public ItemDetailPresenter<Message> createPresenter() {
        // A missing layout argument reads as the empty string, which matches neither branch and so
        // selects the single item presenter.
        String layout = getArguments().getString("incrowd.defines.LAYOUT", "");
        MessageProvider provider = DataProviderHolder.getInstance().get(MessageProvider.class);
        if ("_detail".equals(layout)) {
            return new ItemDetailPresenterImpl<>(provider, mArgsMenu, mArgsItem);
        } else if ("_search_detail".equals(layout)) {
            return new ItemSearchDetailPresenter<>(DataProviderHolder.getInstance().get(MenuProvider.class), provider,
                    getArguments().getInt("incrowd.defines.EXTRA_MENU_ID"),
                    getArguments().getInt("incrowd.defines.EXTRA_ITEM_ID"));
        }
        return new ItemSingleItemPresenter<>(provider, mArgsMenu, mArgsItem);
    }
}
