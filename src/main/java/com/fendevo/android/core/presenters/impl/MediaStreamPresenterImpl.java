/*
 * Binds a media stream screen to two providers: the plain one for stored posts, server page loads
 * and every user action, and the filtered one for hashtag lists. Stored posts arrive through this
 * class as a Callback, hashtag posts through onUpdate, and both end in onSuccess.
 */
package com.fendevo.android.core.presenters.impl;

import android.net.Uri;

import com.welvodex.android.cdac.utils.CollectionUtils;
import com.fendevo.android.core.app.IncrowdException;
import com.fendevo.android.core.dataproviders.Callback;
import com.fendevo.android.core.dataproviders.DataProvider;
import com.fendevo.android.core.dataproviders.MediaStreamFilteredProvider;
import com.fendevo.android.core.dataproviders.MediaStreamProvider;
import com.fendevo.android.core.dataproviders.UpdateArgs;
import com.fendevo.android.core.model.MediaItem;
import com.fendevo.android.core.model.Menu;
import com.fendevo.android.core.ui.fragment.mediastream.MediaStreamScreen;

import java.util.List;

/**
 * The posts of a media stream menu, newest first. The newest page is fetched on every attach;
 * likes, posts, deletes and gap loads go to the provider, whose updates reload the list. With a
 * hashtag, the list is the menu's posts with that hashtag, loaded from the server on each reload.
 */
public class MediaStreamPresenterImpl extends BaseListContentPresenter<MediaItem, MediaStreamScreen> implements Callback<List<MediaItem>> {

    private final MediaStreamProvider mProvider;
    private final Menu mMenu;
    private final MediaStreamFilteredProvider mFilteredProvider;
    private final String mHashtag;

    public MediaStreamPresenterImpl(MediaStreamProvider provider, MediaStreamFilteredProvider filteredProvider, Menu menu, String hashtag) {
        super();
        mProvider = provider;
        mFilteredProvider = filteredProvider;
        mMenu = menu;
        mHashtag = hashtag;
        // Without a hashtag the filtered provider is not registered, so its updates are not
        // subscribed to here.
        registerProviderForUpdates(provider);
        if (hashtag != null) {
            registerProviderForUpdates(filteredProvider);
        }
    }

    @Override
    public void attachScreen(MediaStreamScreen screen) {
        super.attachScreen(screen);
        // hasContent() is passed as shouldHideContent; for a stream without hashtag the override
        // below also asks the provider to load the menu's posts.
        updateContent(hasContent());
    }

    @Override
    protected void updateContent(boolean shouldHideContent) {
        super.updateContent(shouldHideContent);
        if (mHashtag == null) {
            // Hashtag streams skip this load; their reloadContent fetches from the server instead.
            mProvider.loadItemsForMenu(mMenu.getObjectId());
        }
    }

    @Override
    protected void reloadContent() {
        if (mHashtag != null) {
            mFilteredProvider.loadItemsForHashtag(mMenu.getObjectId(), mHashtag);
        } else {
            // Reads stored posts; the answer comes back to onSuccess or onError of this presenter.
            mProvider.getItemsForMenu(mMenu.getObjectId(), this);
        }
    }

    public void like(MediaItem item) {
        // Sends the opposite of the current state: a null didLike counts as not liked, so it sends
        // true.
        mProvider.likeItem(mMenu.getObjectId(), item.getObjectId(), !Boolean.TRUE.equals(item.getDidLike()));
    }

    public void loadLikers(MediaItem item) {
        mProvider.loadLikers(mMenu.getObjectId(), item.getObjectId());
    }

    public void delete(MediaItem item) {
        mProvider.deleteItem(mMenu.getObjectId(), item.getObjectId());
    }

    /**
     * Loads the posts between the given one and the next listed (older) one.
     */
    public void loadGap(MediaItem newer) {
        int index = mContent.indexOf(newer);
        // Posts are listed newest first, so the next index holds the older neighbour; for the last
        // post null is passed as the older bound.
        mProvider.loadGapBetweenItems(mMenu.getObjectId(), newer, index + 1 < mContent.size() ? mContent.get(index + 1) : null);
    }

    public void post(String message, Uri pictureOrNull) {
        mProvider.postItem(mMenu.getObjectId(), message, pictureOrNull);
    }

    @Override
    public void onUpdate(DataProvider provider, UpdateArgs updateArgs) {
        if (updateArgs instanceof MediaStreamFilteredProvider.MediaItemsFilteredArgs) {
            // Args for another hashtag are ignored; matching ones clear the refreshing and
            // updating flags before their items are shown.
            if (((MediaStreamFilteredProvider.MediaItemsFilteredArgs) updateArgs).getHashtag().equals(mHashtag)) {
                mRefreshing = false;
                mIsUpdating = false;
                onSuccess(((MediaStreamFilteredProvider.MediaItemsFilteredArgs) updateArgs).getItems());
            }
        } else if (updateArgs instanceof MediaStreamProvider.MediaItemLikersUpdatedArgs) {
            // Likers are only shown while a screen is attached; otherwise the update is dropped.
            if (isScreenAttached()) {
                getScreen().showLikers(((MediaStreamProvider.MediaItemLikersUpdatedArgs) updateArgs).getLikers());
            }
        } else {
            super.onUpdate(provider, updateArgs);
        }
    }

    @Override
    public void onSuccess(List<MediaItem> items) {
        // The items go through CollectionUtils.nullSafe before becoming the content.
        setContent(CollectionUtils.nullSafe(items));
        showContent();
    }

    @Override
    public void onError(IncrowdException exception) {
        // Failures of the stored read go to handleError.
        handleError(exception);
    }
}
