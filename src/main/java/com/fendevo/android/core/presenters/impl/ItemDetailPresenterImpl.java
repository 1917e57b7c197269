package com.fendevo.android.core.presenters.impl;

import android.content.Intent;
import android.content.IntentFilter;
import android.text.TextUtils;

import com.welvodex.incrowd.android.framework.app.LibraryApp;
import com.fendevo.android.core.api.AttachmentCallbackReceiver;
import com.fendevo.android.core.api.CallbackReceiver;
import com.fendevo.android.core.api.DownloadFileJob;
import com.fendevo.android.core.app.IncrowdException;
import com.fendevo.android.core.app.attachment.AttachmentController;
import com.fendevo.android.core.dataproviders.Callback;
import com.fendevo.android.core.dataproviders.DataProvider;
import com.fendevo.android.core.dataproviders.ItemProvider;
import com.fendevo.android.core.dataproviders.UpdateArgs;
import com.fendevo.android.core.model.Attachment;
import com.fendevo.android.core.model.Item;
import com.fendevo.android.core.model.Menu;
import com.fendevo.android.core.presenters.ItemDetailPresenter;
import com.fendevo.android.core.ui.screens.ItemDetailScreen;

import java.util.ArrayList;
import java.util.List;

/**
 * Shows one item first, then its html once it has been built and every pending attachment download
 * has finished.
 */
public class ItemDetailPresenterImpl<ItemType extends Item, ProviderType extends ItemProvider<ItemType>>
extends BaseContentPresenter<ItemType, ItemDetailScreen<ItemType>>
implements ItemDetailPresenter<ItemType> {

	/* The provider to fetch items from */
	private ProviderType mItemProvider;

	// Parent menu of this item.
	private Menu mMenu;

	private ItemType mItem;


	/**
	 * At most one html load runs. The field is null when none runs, and handleError uses that to
	 * decide whether errors show.
	 */
	private LoadItemHtmlAsync mLoadHtmlTask;
	/* The html content of this item */
	private String mHtmlContent;


	// Attachments that need to be downloaded. 
	private List<String> pendingDownloads = new ArrayList<>();


	/**
	 * ItemDetailPresenterImpl requires a proper ItemProvider and either a Menu
	 * or Item to be set. Providing either menu or item allows the adapter to get 
	 * some basic information about the contents without requiring another call to
	 * the provider, however it is neccesary to have atleast one of these in order to
	 * do actual calls to the provider. 
	 * @param itemProvider
	 * @param menu
	 * @param item
	 */
	public ItemDetailPresenterImpl(ProviderType itemProvider, Menu menu, ItemType item) {
		super();
		mItemProvider = itemProvider;
		mMenu = menu;
		mItem = item;
		registerProviderForUpdates(itemProvider);
	}

	/**
	 * {@inheritDoc}
	 * @param screen
	 */
	@Override
	public void attachScreen(ItemDetailScreen<ItemType> screen) {
		super.attachScreen(screen);
		// Registered here and unregistered in detachScreen, so each attach must be paired with one
		// detach.
		mAttachmentReceiver.register(LibraryApp.getCurrent());
		mVideoThumbnailReceiver.register(LibraryApp.getCurrent(), new IntentFilter(DownloadFileJob.JOB_CALLBACK));
		
		showLoading();
		// An item kept from an earlier attach is reapplied to the new screen. Without an item,
		// nothing is fetched here and the screen stays loading.
		if(mItem != null) {
			// Set content on attach if previous set with less information present
			setContent(mItem);
			// Re-pushes html kept from a previous attach. When there is none yet, setContent above
			// has already started loading it.
			setHtmlContentCreated(mHtmlContent);
		}
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void detachScreen() {
		// Cancelling leaves mHtmlContent unset and the task null, so the next attach starts the
		// html load again.
		stopLoadContentHtmlAsync();
		// Downloads that end while detached are not heard of, so the next attach looks again
		// for the missing ones.
		pendingDownloads.clear();
		mAttachmentReceiver.unregister(LibraryApp.getCurrent());
		mVideoThumbnailReceiver.unregister(LibraryApp.getCurrent());
		super.detachScreen();
	}



	@Override
	public String getDisplayTitle() {
		String title = "";
		if (mItem != null) {
			title = mItem.getTitle();
		} else if (mMenu != null) {
			title = mMenu.getTitle();
		}
		return title;
	}


	/**
	 * {@inheritDoc}
	 */
	@Override
	protected void reloadContent() {
		super.reloadContent();
		// Without an item there is no id to reload by, so nothing happens.
		if(mItem != null) {
			mItemProvider.getItem(mItem.getObjectId(), mGetItemCallback);
		}
	}


	/* -- Callback implementation when updating single ItemFragment -- */

	@Override
	public void onUpdate(DataProvider provider, UpdateArgs updateArgs) {
		// Only updates from this presenter's own item provider trigger a refetch.
		if(mItemProvider == provider) {
			this.reloadContent();
		}
	}

	/**
	 * This method enables deriving classes to access this 
	 * instance's provider. 
	 * @return The preferred provider for displaying items in this list
	 */
	protected ProviderType getItemProvider() { 
		return mItemProvider;
	}

	protected void setMenu(Menu menu) {
		mMenu = menu;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public Menu getMenu() {
		return mMenu;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public ItemType getItem() {
		return mItem;
	}


	@Override
	public void getSocialCount() {
		if(mItem != null && mMenu != null) {
			getItemProvider().updateItemSocialCount(mMenu.getObjectId(), mItem.getObjectId());
		}
	}


	/**
	 * {@inheritDoc}
	 */
	@Override
	public void setContent(ItemType item) {
		// Stored before super.setContent, so the null check and the html loading below see the new
		// item.
		mItem = item;
		super.setContent(item);

		if(mItem != null) {
			loadOrShowItemContents();
		} else {
			// No item available, report it as not found
			handleError(new IncrowdException(30, "No item found..."));
		}

	}


	protected void loadOrShowItemContents() {
		if(mItem != null) {
			// The downloads and the html load start only when there is neither html nor a running
			// task. Otherwise content is shown once the html exists and no downloads remain.
			if(mHtmlContent == null && mLoadHtmlTask == null) {
				// First try to load missing inline attachments
				downloadMissingInlineAttachments();
				loadContentHtmlAsync();
			} else if (mHtmlContent != null && pendingDownloads.isEmpty()) {
				showContent();
			}
		}
	}


	protected void htmlContentsChanged() {
		// The html reaches the screen only after all pending downloads end, so inline attachments
		// exist when it renders. With two pending hashes, the first callback shows nothing and the
		// second shows the html.
		if(isScreenAttached() && pendingDownloads.isEmpty()) {
			getScreen().setHtmlContent(mHtmlContent);
			loadOrShowItemContents();
		}
	}




	@Override
	public void markItemAsOpened() {
		if (mItem != null && mMenu != null) {
			mItemProvider.markItemAsOpened(mMenu.getObjectId(), mItem.getObjectId());
		}
	}



	protected void downloadMissingInlineAttachments() {
		ItemType item = getItem();
		if(item != null && item.getAttachments() != null) {
			AttachmentController controller = AttachmentController.getInstance();
			for(Attachment attachment : item.getAttachments()) {
				if (attachment.isOfflineAvailable() && !controller.isAttachmentAvailable(attachment)) {
					// Each hash stays in pendingDownloads until a success or error callback
					// removes it.
					pendingDownloads.add(attachment.getHash());
					// Start downloading it. 
					controller.downloadAttachment(LibraryApp.getCurrent(), attachment);
				}
			}
		}		
	}


	/**
	 * This method actually loads the items html contents async. This method should only be called when you know there 
	 * aren't any pending downloads currently open. Use loadOrShowItemContents if you are currently not sure if this is 
	 * the case
	 */
	protected void loadContentHtmlAsync() {
		if(mLoadHtmlTask == null) {
			mLoadHtmlTask = new LoadItemHtmlAsync(LibraryApp.getCurrent(), getItem(), mHtmlContentCallback);
			mLoadHtmlTask.execute();
		}
	}


	LoadItemHtmlAsync.OnLoadItemHtmlAsyncComplete mHtmlContentCallback = new LoadItemHtmlAsync.OnLoadItemHtmlAsyncComplete() {

		@Override
		public void onLoadFailed(IncrowdException reason) {
			// The task reference is cleared first, so handleError sees no running load and can
			// pass the error on.
			stopLoadContentHtmlAsync();
			handleError(reason);
		}

		@Override
		public void onLoadComplete(String htmlContent) {
			// Cleared before storing the html, so loadOrShowItemContents treats loading as
			// finished and can show content.
			stopLoadContentHtmlAsync();
			setHtmlContentCreated(htmlContent);
		}

	};



	protected void setHtmlContentCreated(String htmlContent) {
		mHtmlContent = htmlContent;
		htmlContentsChanged();
	}



	protected void stopLoadContentHtmlAsync() {
		if(mLoadHtmlTask != null) {
			mLoadHtmlTask.cancel(true);
			// Clearing the reference lets loadOrShowItemContents start a new load later.
			mLoadHtmlTask = null;
		}
	}



	private CallbackReceiver mVideoThumbnailReceiver = new CallbackReceiver() {

		@Override
		public void onSuccess(Intent data) {
			if (checkPendingDownload(data)) {
				htmlContentsChanged();
			}
		}

		@Override
		public void onError(Intent data, IncrowdException exception) {
			if (checkPendingDownload(data)) {
				// A failed download still counts as finished, so the html can be shown without it.
				htmlContentsChanged();
				handleError(exception);
			}
		}

		private boolean checkPendingDownload(Intent data) {
			// The file path is matched by substring against each pending hash, and only the first
			// match is removed.
			String downloadedFile = data.getStringExtra(DownloadFileJob.EXTRA_URL_PATH);
			if (downloadedFile != null) {
				for (String downloadHash : pendingDownloads) {
					if (downloadedFile.contains(downloadHash)) {
						pendingDownloads.remove(downloadHash);
						// Returns right after removing, so the for-each loop never continues over
						// the modified list.
						return true;
					}
				}
			}
			return false;
		}
	};


	/* -- Callback implementation when getting single ItemFragment -- */
	Callback<ItemType> mGetItemCallback = new Callback<ItemType>() {

		@Override
		public void onSuccess(ItemType incrowdItem) {
			setContent(incrowdItem);
		}

		@Override
		public void onError(IncrowdException exception) {
			handleError(exception);			
		}

	};



	private AttachmentCallbackReceiver mAttachmentReceiver = new AttachmentCallbackReceiver() {

		@Override
		public void onError(Intent data, IncrowdException exception, Attachment attachment) {
			ItemType item = getItem();
			// Only attachments of the current item count. An error always removes the hash.
			if (attachment != null && item != null && attachment.getItemId().equals(item.getObjectId())) {
				// In error cases, always remove pending download; the html can be shown without it.
				pendingDownloads.remove(attachment.getHash());
				htmlContentsChanged();
				handleError(exception);
			}

		}

		@Override
		public void onSuccess(Intent data, Attachment attachment) {
			ItemType item = getItem();
			if (attachment != null && item != null && attachment.getItemId().equals(item.getObjectId())) {
				// A success removes the hash only for offline-available attachments, the only kind
				// downloadMissingInlineAttachments adds.
				if (attachment.isOfflineAvailable()) {
					pendingDownloads.remove(attachment.getHash());
					htmlContentsChanged();
				}
			}
		}
	};




	@Override
	public void handleError(IncrowdException iex) {			
		// Codes 30 and 31 always reach the screen; setContent raises 30 when no item is found.
		// Other errors show only with no item, or when the html is empty and no load is running.
		if(iex.getCode() == 31 || 30 == iex.getCode() ) {
			/* Show error.. */
			super.handleError(iex);
		} else if(mItem == null || (TextUtils.isEmpty(mHtmlContent) && mLoadHtmlTask == null)) {
			// Don't show errors while the html content is available or still loading. 
			super.handleError(iex); 
		}
	}



}
