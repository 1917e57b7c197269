package com.fendevo.android.core.presenters.impl;

import android.content.Intent;

import com.fendevo.android.core.app.IncrowdException;
import com.fendevo.android.core.dataproviders.DataProvider;
import com.fendevo.android.core.dataproviders.Listener;
import com.fendevo.android.core.dataproviders.UpdateArgs;
import com.fendevo.android.core.ui.screens.ContentScreen;

import java.util.ArrayList;
import java.util.List;

/**
 * Providers are kept for the presenter's lifetime, but the presenter listens to them only while a
 * screen is attached.
 */
public class  BaseContentPresenter<M, S extends ContentScreen<M>> extends BasePresenter<S> implements Listener {
	private List<DataProvider> mDataProviders; 
	
	
	/* 
	 * Forbid public instantiation
	 */
	BaseContentPresenter() {
		super();
		mDataProviders = new ArrayList<DataProvider>();
	}


	@Override
	public void attachScreen(S screen) {
		super.attachScreen(screen);
		// Providers registered before this attach are subscribed here. Ones registered while a
		// screen is attached were already subscribed in registerProviderForUpdates.
		for(int i=0; i<mDataProviders.size(); i++) {
			mDataProviders.get(i).addUpdateListener(this);
		}
	}
	
	@Override
	public void detachScreen() {
		// Listeners are removed before the base class drops the screen reference.
		for(int i=0; i<mDataProviders.size(); i++) {
			mDataProviders.get(i).removeUpdateListener(this);
		}
		super.detachScreen();
	}

	/**
	 * When overriding this method, make sure to call the super implementation 
	 * as it will register the provider to be added as an update listener. 
	 * @param provider
	 */
	public void registerProviderForUpdates(DataProvider provider) {
		// The provider is kept even with no screen, so the next attachScreen subscribes it.
		// Registering the same provider twice stores it twice.
		mDataProviders.add(provider);
		if(isScreenAttached()) {
			provider.addUpdateListener(this);
		}
	}
	
	
	@Deprecated
	protected void startFragment(Intent intent) {
		if(isScreenAttached()) {
			getScreen().startFragment(intent);
		}
	}
	
	protected void setContent(M content) {
		if(isScreenAttached()) {
			getScreen().setContent(content);
		}
		
	}
	
	protected void showLoading() {
		showLoading(false);
	}
	
	/**
	 * Little helper method to call on the screen so implementations don't have to check for attachment
	 */
	protected void showLoading(boolean hasContent) {
		if(isScreenAttached()) {
			getScreen().showLoading(hasContent);
		}
	}

	protected void showContent() {
		if(isScreenAttached()) {
			getScreen().showContent();
		}
	}
	
	
	/**
	 * Override this function in derriving classes to define a way to reload the content from the provider
	 */
	protected void reloadContent() {
	}

	/**
	 * {@inheritDoc}
	 * 
	 */
	@Override
	public void onError(DataProvider provider, IncrowdException exception) {
		// handleError is overridable, so subclasses decide which provider errors reach the screen.
		handleError(exception);
	}

	
	/**
	 * If you extend this base class, make sure to call the super implementation as well! 
	 */
	@Override
	public void onUpdate(DataProvider provider, UpdateArgs updateArgs) {
		
	}

}
