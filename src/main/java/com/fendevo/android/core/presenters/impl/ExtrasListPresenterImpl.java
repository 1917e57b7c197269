/*
 * Shows the extras of one menu as a list. On attach, the base class shows the kept items or a
 * loading state and asks the provider for the menu's extras with this object as the callback; then
 * the menu watcher starts reporting menu changes. Each successful answer, including a search
 * result, replaces the list and shows it, and stopping a search reloads the menu's list. A menu
 * change starts a provider load unless an update is already running.
 */
package com.fendevo.android.core.presenters.impl;

import com.welvodex.android.cdac.utils.CollectionUtils;
import com.fendevo.android.core.app.IncrowdException;
import com.fendevo.android.core.dataproviders.Callback;
import com.fendevo.android.core.dataproviders.ExtrasProvider;
import com.fendevo.android.core.dataproviders.MenuProvider;
import com.fendevo.android.core.model.Extras;
import com.fendevo.android.core.model.Menu;
import com.fendevo.android.core.presenters.ExtrasListPresenter;
import com.fendevo.android.core.ui.screens.ExtrasListScreen;

import java.util.List;

public class ExtrasListPresenterImpl<E extends Extras> 
extends BaseListContentPresenter<E, ExtrasListScreen<E>>
implements ExtrasListPresenter<E>, Callback<List<E>>, MenuWatcher.MenuWatchListener {

	ExtrasProvider<E, ?> mExtrasProvider;
	MenuWatcher mMenuWatcher;

	public ExtrasListPresenterImpl(MenuProvider menuProvider, ExtrasProvider<E, ?> provider, Menu menu) {
		super();
		mMenuWatcher = new MenuWatcher(menuProvider, menu);
		mExtrasProvider = provider;
		registerProviderForUpdates(mExtrasProvider);
	}
	
	@Override
	public void attachScreen(ExtrasListScreen<E> screen) {
		super.attachScreen(screen);
		mMenuWatcher.attach(this);
	}
	
	@Override
	public void detachScreen() {
		super.detachScreen();
		mMenuWatcher.detach();
	}

	@Override
	protected void updateContent(boolean shouldHideContent) {
		super.updateContent(shouldHideContent);
		// The result does not come to this callback: the provider's update reaches onUpdate, which
		// clears the flags and reloads the list.
		mExtrasProvider.loadForMenu(getMenu().getObjectId());
	}

	@Override
	public Menu getMenu() {
		return mMenuWatcher.getMenu();
	}


	@Override
	protected void reloadContent() {
		mExtrasProvider.getForMenu(getMenu().getObjectId(), this);
	}
	


	/* -- Callback implementation when getting extras items -- */
	
	
	@Override
	public void onSuccess(List<E> extrasItems) {
		setContent(CollectionUtils.nullSafe(extrasItems));
		showContent();
	}

	@Override
	public void onError(IncrowdException exception) {
		handleError(exception);		
	}
	
	@Override
	public void startSearch(String query) {
		mExtrasProvider.searchInMenu(getMenu().getObjectId(), query, this);
	}
	
	@Override
	public void stopSearch() {
		reloadContent();
	}


	/**
	 * Check if we should update yes of no when menu item changes
	 */
	@Override
	public void onMenuUpdate(Menu menu) {
		if(!isUpdating() && menu.shouldUpdateMenu()) {
			// With items present the refresh flag is set, so the loading state is shown over the
			// existing content.
			updateContent(hasContent());
		}
	}
	
}
