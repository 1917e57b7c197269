package com.fendevo.android.core.presenters.impl;

import com.fendevo.android.core.app.IncrowdException;
import com.fendevo.android.core.dataproviders.Callback;
import com.fendevo.android.core.dataproviders.DataProvider;
import com.fendevo.android.core.dataproviders.ExtrasProvider;
import com.fendevo.android.core.dataproviders.Listener;
import com.fendevo.android.core.dataproviders.UpdateArgs;
import com.fendevo.android.core.model.Extras;
import com.fendevo.android.core.model.ExtrasDefinition;
import com.fendevo.android.core.presenters.ExtrasDetailPresenter;
import com.fendevo.android.core.ui.screens.ExtrasDetailScreen;

import java.util.List;

/**
 * Shows one extras object with its definitions. The screen gets content only once both are
 * present.
 */
public abstract class ExtrasDetailPresenterImpl<E extends Extras, ED extends ExtrasDefinition> 
extends BaseContentPresenter<E, ExtrasDetailScreen<E, ED>>
implements ExtrasDetailPresenter<E, ED>, Listener {

	private ExtrasProvider<E, ED> mProvider;

	private List<ED> mExtrasDefinitions;
	private E mExtrasObject;


	/**
	 * @param provider
	 * @param extrasObject
	 */
	public ExtrasDetailPresenterImpl(ExtrasProvider<E, ED> provider, E extrasObject) {
		super();
		mExtrasObject = extrasObject;
		mProvider = provider;
		// Subscribed now, but the presenter listens to the provider only from attachScreen on.
		registerProviderForUpdates(mProvider);
	}
	
	@Override
	public void attachScreen(ExtrasDetailScreen<E, ED> screen) {
		super.attachScreen(screen);
		// Loading is shown first. setContentAndDefinition then either fetches a missing part or
		// replaces the loading state with content.
		showLoading();
		setContentAndDefinition();
	}
	
	/* 
	 * Provider getter to expose the provider to deriving classes
	 */
	protected ExtrasProvider<E, ED> getProvider() {
		return mProvider;
	}
	
	@Override
	public E getExtrasObject() {
		return mExtrasObject;
	}

	
	@Override
	public List<ED> getExtrasDefinitions() {
		return mExtrasDefinitions;
	}
	
	@Override
	protected void setContent(E content) {
		// Stores the object and rechecks both parts, instead of pushing it straight to the screen
		// as the base class would. A null answer keeps the object shown, whose id reloads it.
		if (content != null) {
			mExtrasObject = content;
		}
		setContentAndDefinition();
	}
	
	protected void setDefinitions(List<ED> extrasDefinitions) {
		mExtrasDefinitions = extrasDefinitions;
		setContentAndDefinition();
	}
	
	
	/* Checks if the content and definition are both available and sets these on the screen */
	protected void setContentAndDefinition() {
		// Order matters: definitions are fetched first, then the object. Each success callback
		// returns here, so each pass fetches at most one missing part.
		if(mExtrasDefinitions == null) {
			reloadDefinitions();
		} else if (mExtrasObject == null) {
			reloadContent();
		} else if(isScreenAttached()) {
			getScreen().setContent(mExtrasObject, mExtrasDefinitions);
			showContent();
		}
	}
	

	@Override
	protected void reloadContent() {
		mProvider.get(mExtrasObject.getObjectId(), mObjectCallback);
	}
	

	protected void reloadDefinitions() {
		mProvider.getExtrasDefinitions(mDefinitionsCallback);
	}
	
	
	/* Receives the extras object from the provider */
	Callback<E> mObjectCallback = new Callback<E>() {
		@Override
		public void onSuccess(E extrasItem) {
			setContent(extrasItem);
		}

		@Override
		public void onError(IncrowdException exception) {
			handleError(exception);			
		}
	};
	
	/* Receives the extras definitions from the provider */
	Callback<List<ED>> mDefinitionsCallback = new Callback<List<ED>>() {
		@Override
		public void onSuccess(List<ED> definitions) {
			setDefinitions(definitions);
		}

		@Override
		public void onError(IncrowdException exception) {
			handleError(exception);			
		}
	};
	
	
	@Override
	public void onUpdate(DataProvider provider, UpdateArgs updateArgs) {
		// A definitions update reloads only the definitions. Any other update refetches the
		// object.
		if(updateArgs instanceof ExtrasProvider.ExtrasDefinitionGetArgs ) {
			reloadDefinitions();			
		} else {
			reloadContent();
		}
	}
	
}
