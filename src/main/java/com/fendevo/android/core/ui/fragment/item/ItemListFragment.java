/*
 * Base for item lists inside a swipe-refresh layout. Subclasses supply the presenter, an
 * ItemAdapter and a conversion from items to adapter rows. setContent converts the presenter's
 * items and replaces the adapter's rows with a single refresh. A swipe calls the presenter's
 * onRefresh, and the swipe spinner stops when content or an error arrives. A tap sends the
 * presenter's menu and the row's content to the detail fragment.
 */
package com.fendevo.android.core.ui.fragment.item;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.fendevo.android.core.R;
import com.fendevo.android.core.app.IncrowdException;
import com.fendevo.android.core.model.Item;
import com.fendevo.android.core.model.Menu;
import com.fendevo.android.core.presenters.ItemListPresenter;
import com.fendevo.android.core.ui.adapters.ContentAdapter;
import com.fendevo.android.core.ui.adapters.ItemAdapter;
import com.fendevo.android.core.ui.fragment.ListScreenFragment;
import com.fendevo.android.core.ui.screens.ItemListScreen;

import java.util.List;

/**
 * List of a menu's items with swipe to refresh. A row opens the item's detail screen.
 */
public abstract class ItemListFragment<I extends Item, C extends ContentAdapter.Content<I>>
        extends ListScreenFragment<I, ItemListScreen<I>, ItemListPresenter<I>>
        implements ItemListScreen<I> {

    private SwipeRefreshLayout mSwipeRefresh;

    @Override
    public abstract ItemListPresenter<I> createPresenter();

    @Override
    public abstract ItemAdapter<I, C, ?> createAdapter();

    /**
     * Called on each setContent; the rows it returns fill the adapter in that order.
     */
    protected abstract List<C> convertToContentRows(List<I> items);

    public String getLayoutExtra() {
        // The layout name the screen was opened with, such as the menu layout HomeFragment passes.
        return getArguments().getString("incrowd.defines.LAYOUT");
    }

    public void setEmptyText(CharSequence text) {
        ((TextView) requireView().findViewById(android.R.id.empty)).setText(text);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_item_list;
    }

    @SuppressWarnings("unchecked")
    private ItemAdapter<I, C, ?> getAdapter() {
        // The list's adapter is the one createAdapter returned, which is why the cast holds.
        return (ItemAdapter<I, C, ?>) getListView().getAdapter();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // Found before super, which attaches the presenter; the presenter may call showLoading,
        // which reads this field.
        mSwipeRefresh = view.findViewById(R.id.swipe_refresh);
        mSwipeRefresh.setOnRefreshListener(() -> getPresenter().onRefresh());
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        mSwipeRefresh = null;
    }

    @Override
    public void setContent(List<I> items) {
        ItemAdapter<I, C, ?> adapter = getAdapter();
        // The same batched replacement as TitleAdapter, giving one refresh instead of one per
        // change.
        adapter.setNotifyOnChange(false);
        adapter.clear();
        adapter.addAll(convertToContentRows(items));
        adapter.notifyDataSetChanged();
    }

    @Override
    public void showLoading(boolean hasContent) {
        // A swipe shows its own spinner over the list.
        if (!mSwipeRefresh.isRefreshing()) {
            super.showLoading(hasContent);
        }
    }

    @Override
    public void showContent() {
        super.showContent();
        // Guarded because the field is null once the view has been destroyed.
        if (mSwipeRefresh != null) {
            mSwipeRefresh.setRefreshing(false);
        }
    }

    @Override
    public void onError(IncrowdException exception) {
        // The swipe spinner stops before the base hides the progress and passes the error on.
        mSwipeRefresh.setRefreshing(false);
        super.onError(exception);
    }

    @Override
    protected void onRowClick(int position) {
        // The menu comes from the presenter rather than the arguments, and the item comes from the
        // row's content.
        Menu menu = getPresenter().getMenu();
        startFragment(new Intent()
                .putExtra("incrowd.defines.TYPE", menu.getType())
                .putExtra("incrowd.defines.LAYOUT", "_detail")
                .putExtra("incrowd.defines.EXTRA_MENU", menu)
                .putExtra("incrowd.defines.EXTRA_ITEM", getAdapter().getRowContent(position)));
    }
}
