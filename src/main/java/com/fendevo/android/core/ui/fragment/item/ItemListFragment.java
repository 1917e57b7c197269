package com.fendevo.android.core.ui.fragment.item;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.fendevo.android.core.R;
import com.fendevo.android.core.app.IncrowdException;
import com.fendevo.android.core.model.Item;
import com.fendevo.android.core.model.Menu;
import com.fendevo.android.core.presenters.ItemListPresenter;
import com.fendevo.android.core.ui.adapters.ContentAdapter;
import com.fendevo.android.core.ui.adapters.ItemAdapter;
import com.fendevo.android.core.ui.fragment.ScreenFragment;
import com.fendevo.android.core.ui.screens.ItemListScreen;

import java.util.List;

/**
 * List of a menu's items. A row opens the item's detail screen.
 */
public abstract class ItemListFragment<I extends Item, C extends ContentAdapter.Content<I>>
        extends ScreenFragment<ItemListScreen<I>, ItemListPresenter<I>>
        implements ItemListScreen<I>, AdapterView.OnItemClickListener {

    private ItemAdapter<I, C, ?> mAdapter;
    private ListView mListView;
    private TextView mEmptyView;
    private View mProgress;

    @Override
    public abstract ItemListPresenter<I> createPresenter();

    public abstract ItemAdapter<I, C, ?> createAdapter();

    protected abstract List<C> convertToContentRows(List<I> items);

    public Menu getMenu() {
        return (Menu) getArguments().getSerializable("incrowd.defines.EXTRA_MENU");
    }

    public String getLayoutExtra() {
        return getArguments().getString("incrowd.defines.LAYOUT");
    }

    public ListView getListView() {
        return mListView;
    }

    public void setEmptyText(CharSequence text) {
        mEmptyView.setText(text);
    }

    @Override
    public String getTitle() {
        Menu menu = getPresenter().getMenu();
        return menu == null ? null : menu.getDisplayTitle();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_content_list, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        mListView = view.findViewById(android.R.id.list);
        mEmptyView = view.findViewById(android.R.id.empty);
        mProgress = view.findViewById(R.id.loading_progress);
        // The adapter must exist before super attaches the presenter, which sets content at once.
        mAdapter = createAdapter();
        mListView.setAdapter(mAdapter);
        mListView.setOnItemClickListener(this);
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        mListView = null;
        mEmptyView = null;
        mProgress = null;
        mAdapter = null;
    }

    @Override
    public void setContent(List<I> items) {
        mAdapter.setNotifyOnChange(false);
        mAdapter.clear();
        mAdapter.addAll(convertToContentRows(items));
        mAdapter.notifyDataSetChanged();
    }

    @Override
    public void showLoading(boolean hasContent) {
        // With content the list stays visible under the progress bar.
        mProgress.setVisibility(View.VISIBLE);
        mListView.setVisibility(hasContent ? View.VISIBLE : View.INVISIBLE);
        mEmptyView.setVisibility(View.GONE);
    }

    @Override
    public void showContent() {
        mProgress.setVisibility(View.GONE);
        mListView.setVisibility(View.VISIBLE);
        mEmptyView.setVisibility(mAdapter.isEmpty() ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onError(IncrowdException exception) {
        showContent();
        super.onError(exception);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Menu menu = getPresenter().getMenu();
        startFragment(new Intent()
                .putExtra("incrowd.defines.TYPE", menu.getType())
                .putExtra("incrowd.defines.LAYOUT", "_detail")
                .putExtra("incrowd.defines.EXTRA_MENU", menu)
                .putExtra("incrowd.defines.EXTRA_ITEM", mAdapter.getRowContent(position)));
    }
}
