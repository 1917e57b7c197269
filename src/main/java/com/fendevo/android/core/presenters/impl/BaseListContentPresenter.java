package com.fendevo.android.core.presenters.impl;

import com.fendevo.android.core.app.IncrowdException;
import com.fendevo.android.core.dataproviders.DataProvider;
import com.fendevo.android.core.dataproviders.UpdateArgs;
import com.fendevo.android.core.presenters.ListPresenter;
import com.fendevo.android.core.ui.screens.ContentScreen;

import java.util.ArrayList;
import java.util.List;

/**
 * BaseListContentPresenter provides a standard implementation for list based content screens.
 * It takes over a lot of the standard behavior needed for handling
 * lists, with error handling, update handling etc. 
 *
 * @param <M>
 */
public abstract class BaseListContentPresenter<M, S extends ContentScreen<List<M>>> 
	extends BaseContentPresenter<List<M>, S>
	implements ListPresenter<M> {

	/* List of content provided to the screen */
	protected List<M> mContent;

	/**
	 * mRefreshing marks a forced refresh and mIsUpdating marks any update in progress. Only
	 * onUpdate and onError clear them.
	 */
	protected boolean mRefreshing;
	protected boolean mIsUpdating;


	/*
	 * Forbid public instantiation
	 */
	BaseListContentPresenter() {
		mContent = new ArrayList<M>();
	}

	
	@Override
	public void attachScreen(S screen) {
		super.attachScreen(screen);

		// Content cached from an earlier attach is pushed to the new screen at once. The reload
		// below still runs, so fresh data replaces it.
		if(hasContent()) {
			notifyContentChanged();
			showContent();
		} else {
			showLoading();
		}
		reloadContent();
	}
	

	/**
	 * Called by the swipe refresh layout of the derriving fragment, force as update.
	 */
	@Override
	public void onRefresh() {
		updateContent(true);
	}
	
	
	protected void updateContent(boolean shouldHideContent){
		// Once set, a forced refresh stays set until the update ends. A later non-forced call
		// cannot clear it.
		mRefreshing = shouldHideContent || mRefreshing;
		mIsUpdating = true;
		showLoading();
	}
	


	protected boolean hasContent() {
		return mContent != null && !mContent.isEmpty();
	}

	public boolean isUpdating() {
		return mIsUpdating || mRefreshing;
	}
	
	
	/**
	 * {@inheritDoc}
	 * @see {@link ContentScreen}
	 */
	@Override
	protected void showLoading() {
		// The screen is told content exists only during a forced refresh over a non-empty list.
		// For example, pull-to-refresh over 5 items passes true, while a first load passes false.
		super.showLoading(mRefreshing && hasContent());
	}
	


	/**
	 * Passes a new copy of mContent to the screen
	 */
	protected void notifyContentChanged() {
		super.setContent(new ArrayList<M>(mContent));
	}

	protected List<M> getContent() {
		return new ArrayList<M>(mContent);
	}

	@Override
	protected void setContent(List<M> content) {
		// Copies into the owned list rather than keeping the caller's list, so neither side sees
		// the other's later changes.
		mContent.clear();
		mContent.addAll(content);
		/* Prevent references from leaking */
		super.setContent(new ArrayList<M>(mContent));
	}


	/**
	 * {@inheritDoc}
	 */
	@Override
	public void handleError(IncrowdException iex) {
		// Don't show errors when update actively happening
		if(!mIsUpdating) {
			// Don't show errors when we have stuff.
			if(!hasContent()) {
				super.handleError(iex);
			} 
		}
	}
	
	
	/**
	 * If you extend this base class, make sure to call the super implementation as well!  
	 */
	@Override
	public void onUpdate(DataProvider provider, UpdateArgs updateArgs) {
		// Both flags are cleared before reloadContent, so errors from that reload are no longer
		// suppressed as "updating".
		mRefreshing = false;
		mIsUpdating = false;
		reloadContent();
	}
	
	
	@Override
	public void onError(DataProvider provider, IncrowdException exception) {
		// Cleared before passing on, because handleError drops errors while mIsUpdating is set.
		mRefreshing = false;
		mIsUpdating = false;
		super.onError(provider, exception);
	}

}
