/*
 * Base for list screens. It inflates the layout, finds the list, the empty view and the progress
 * view, and toggles them as the presenter calls showLoading, showContent or onError. Subclasses
 * supply the adapter and may change the layout and the row click. The view fields are cleared when
 * the view is destroyed, but the adapter field stays, so a new view gets the earlier rows.
 */
package com.fendevo.android.core.ui.fragment;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.fendevo.android.core.R;
import com.fendevo.android.core.app.IncrowdException;
import com.fendevo.android.core.model.Menu;
import com.fendevo.android.core.presenters.Presenter;
import com.fendevo.android.core.presenters.SearchablePresenter;
import com.fendevo.android.core.ui.screens.ContentScreen;

import java.util.List;

/**
 * List screen over the views of fragment_content_list. The adapter is created once and kept while
 * the view is recreated. An optional search field (R.id.search_field) searches through the
 * presenter on its editor action.
 */
public abstract class ListScreenFragment<T, S extends ContentScreen<List<T>>, P extends Presenter<S>> extends ScreenFragment<S, P> implements ContentScreen<List<T>> {

    /**
     * Shared by every view this fragment creates. showContent reads its isEmpty to decide on the
     * empty view.
     */
    private ListAdapter mAdapter;
    private ListView mListView;
    private TextView mEmptyView;
    private View mProgress;

    protected abstract ListAdapter createAdapter();

    protected int getLayoutId() {
        return R.layout.fragment_content_list;
    }

    protected void onRowClick(int position) {
    }

    public Menu getMenu() {
        // Returns null when the arguments hold no menu. The fragment must have arguments set,
        // because they are read without a check.
        return (Menu) getArguments().getSerializable("incrowd.defines.EXTRA_MENU");
    }

    protected ListView getListView() {
        return mListView;
    }

    @Override
    public String getTitle() {
        Menu menu = getMenu();
        return menu == null ? null : menu.getDisplayTitle();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(getLayoutId(), container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        mListView = view.findViewById(android.R.id.list);
        mEmptyView = view.findViewById(android.R.id.empty);
        mProgress = view.findViewById(R.id.loading_progress);
        // Only the first view creation builds the adapter; later views reuse it together with its
        // rows.
        if (mAdapter == null) {
            mAdapter = createAdapter();
        }
        mListView.setAdapter(mAdapter);
        mListView.setOnItemClickListener((parent, v, position, id) -> onRowClick(position));
        TextView searchField = view.findViewById(R.id.search_field);
        if (searchField != null) {
            // An empty field stops the search, and any text starts one with that text. Returning
            // true consumes the editor action. When the layout has this field, the presenter has
            // to be a SearchablePresenter for the cast to hold.
            searchField.setOnEditorActionListener((v, actionId, event) -> {
                SearchablePresenter presenter = (SearchablePresenter) getPresenter();
                if (TextUtils.isEmpty(v.getText())) {
                    presenter.stopSearch();
                } else {
                    presenter.startSearch(v.getText().toString());
                }
                return true;
            });
        }
        // Kept rows show until the presenter, attached by super, tells otherwise.
        showContent();
        // super attaches the presenter, so the views above must already be found when it starts
        // calling showLoading or showContent.
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The old view hierarchy is released; the adapter is kept for the next view.
        mListView = null;
        mEmptyView = null;
        mProgress = null;
    }

    @Override
    public void showLoading(boolean hasContent) {
        mProgress.setVisibility(View.VISIBLE);
        // With content, the old rows stay visible under the progress. Without content, the list is
        // invisible but still keeps its space.
        mListView.setVisibility(hasContent ? View.VISIBLE : View.INVISIBLE);
        mEmptyView.setVisibility(View.GONE);
    }

    @Override
    public void showContent() {
        mProgress.setVisibility(View.GONE);
        mListView.setVisibility(View.VISIBLE);
        // The empty view appears only when the adapter has no rows.
        mEmptyView.setVisibility(mAdapter.isEmpty() ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onError(IncrowdException exception) {
        // The progress is hidden and the list is shown before the error goes on to the host
        // activity.
        showContent();
        super.onError(exception);
    }
}
