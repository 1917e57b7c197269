/*
 * Shows a list screen that first displays a progress view and switches to the list, with an
 * optional fade, once showList is called. The views are looked up after the layout is inflated and
 * dropped again when the view is destroyed, so showList does nothing while there is no view. Item
 * clicks on the list are forwarded to onListItemClick, which subclasses override.
 */
package com.welvodex.incrowd.android.framework.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.fendevo.android.core.R;

/**
 * Content fragment holding a ListView. The list starts hidden behind a progress bar until
 * showList is called.
 */
public abstract class ContentListFragment extends ContentFragment {

    private ListView mListView;
    private View mProgress;
    private TextView mEmptyView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The layout must contain views with the ids list, loading_progress and empty, because
        // onViewCreated and setListShown use all three without a null check.
        return inflater.inflate(R.layout.fragment_content_list, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mListView = view.findViewById(android.R.id.list);
        mProgress = view.findViewById(R.id.loading_progress);
        mEmptyView = view.findViewById(android.R.id.empty);
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                onListItemClick(mListView, v, position, id);
            }
        });
    }

    @Override
    public void onDestroyView() {
        // Cleared so the fragment holds no views that are gone; setListShown then returns early
        // instead of touching them.
        mListView = null;
        mProgress = null;
        mEmptyView = null;
        super.onDestroyView();
    }

    public ListView getListView() {
        return mListView;
    }

    /**
     * Hides the progress bar and shows the list (or the empty text).
     */
    public void showList(boolean animate) {
        setListShown(true, animate);
    }

    private void setListShown(boolean shown, boolean animate) {
        if (mListView == null) {
            return;
        }
        View in = shown ? mListView : mProgress;
        View out = shown ? mProgress : mListView;
        out.setVisibility(View.GONE);
        in.setVisibility(View.VISIBLE);
        if (animate) {
            // Fades the view being shown in from transparent to opaque, using the default
            // animation duration.
            in.setAlpha(0f);
            in.animate().alpha(1f);
        }
        // A missing adapter counts as empty; the empty text appears only while the list side is
        // shown.
        boolean empty = mListView.getAdapter() == null || mListView.getAdapter().isEmpty();
        mEmptyView.setVisibility(shown && empty ? View.VISIBLE : View.GONE);
    }

    public void onListItemClick(ListView l, View v, int position, long id) {
    }
}
