package com.fendevo.android.core.presenters.impl;

import com.welvodex.android.cdac.utils.CollectionUtils;
import com.fendevo.android.core.app.DataProviderHolder;
import com.fendevo.android.core.app.IncrowdException;
import com.fendevo.android.core.dataproviders.Callback;
import com.fendevo.android.core.dataproviders.ItemProvider;
import com.fendevo.android.core.dataproviders.MenuProvider;
import com.fendevo.android.core.model.Item;
import com.fendevo.android.core.model.Menu;
import com.fendevo.android.core.presenters.ItemListPresenter;
import com.fendevo.android.core.ui.screens.ItemListScreen;

import java.util.List;

/**
 * Base implementation for item-list fragments. Initialize this class 
 * with its correct provider and menu and rock on.
 * 
 * This class takes care of reloading the list when the base menu changes
 * and of set/getting the list of items for item lists of ItemType. 
 *
 */
public class ItemListPresenterImpl<ItemType extends Item, ProviderType extends ItemProvider<ItemType>>
extends BaseListContentPresenter<ItemType, ItemListScreen<ItemType>> 
implements ItemListPresenter<ItemType>, Callback<List<ItemType>>, MenuWatcher.MenuWatchListener {

	/* Watcher for base menu of fragment */
	private MenuWatcher mMenuWatcher;
	/* The provider to fetch items from */
	private ProviderType mDataProvider;
	
	
	/**
	 * Initialize the presenter with an ItemProvider and an initial menu.
	 * The menu provider is looked up using the DataProviderHolder.
	 */
	public ItemListPresenterImpl(ProviderType provider, Menu menu) {
		// The menu provider comes from DataProviderHolder. The three-argument constructor lets a
		// caller supply it directly.
		this(DataProviderHolder.getInstance().get(MenuProvider.class), provider, menu);
	}

	public ItemListPresenterImpl(MenuProvider menuProvider, ProviderType provider, Menu menu) {
		super();
		mMenuWatcher = new MenuWatcher(menuProvider, menu);
		mDataProvider = provider;
		// Subscribed now, but the presenter listens to the provider only from attachScreen on.
		registerProviderForUpdates(mDataProvider);
	}
	
	@Override
	public void attachScreen(ItemListScreen<ItemType> screen) {
		super.attachScreen(screen);
		// Runs after super.attachScreen, which has already shown cached items or the loading state
		// and called reloadContent.
		mMenuWatcher.attach(this);
	}
	
	@Override
	public void detachScreen() {
		super.detachScreen();
		// Mirrors attachScreen: provider listeners are removed first, then the menu watcher stops.
		mMenuWatcher.detach();
	}

	/**
	 * This method enables deriving classes to access this 
	 * instance's provider. 
	 * @return The preferred provider for displaying items in this list
	 */
	public ProviderType getDataProvider() {
		return mDataProvider;
	}


	
	@Override
	public Menu getMenu() {
		return this.mMenuWatcher.getMenu();
	}
	

	
	/**
	 * This method is in this case responsible for reloading the items displayed by this adapter when
	 * either the menu changes (which changes the context object) or when the update is received.
	 */
	@Override
	protected void reloadContent() {
		// Needs a menu from the watcher. Results come back to this presenter's onSuccess or
		// onError.
		this.getDataProvider().getItemsForMenu(this.getMenu().getObjectId(), this);
	}
	
	/**
	 * When manually updating a menu list (in this case force is passed to be true when 
	 * swiping to refresh the list) start an update for that menu via the preferred data provider.
	 */
	@Override
	protected void updateContent(boolean forceReset) {
		// super sets the updating flags and shows loading before either provider call starts.
		super.updateContent(forceReset);
		// Both calls run for the same menu id. The flags stay set until onUpdate or onError, so
		// onMenuUpdate will not start another update meanwhile.
		this.mDataProvider.loadNewItemsForMenu(this.getMenu().getObjectId());
		this.mDataProvider.syncItemFlagsForMenu(this.getMenu().getObjectId());
	}

	
	/**
	 * {@inheritDoc}
	 * Overridden to invoke updateContent() on a menu state change
	 */
	@Override
	public void onMenuUpdate(Menu menu) {
		// Skipped while an update is running. Passing hasContent() forces a refresh only when
		// items exist, so they stay visible under the loading indicator.
		if(!isUpdating() && menu.shouldUpdateMenu()) {
			updateContent(hasContent());
		}
	}


	/* -- Callback implementation to get items for menu -- */
	
	@Override
	public void onSuccess(List<ItemType> items) {
		// Replaces the cached list and gives the screen a copy, then switches it from loading to
		// content.
		this.setContent(CollectionUtils.nullSafe(items));
		showContent();
	}
	
	@Override
	public void onError(IncrowdException exception) {
		this.handleError(exception);		
	}
	

}
