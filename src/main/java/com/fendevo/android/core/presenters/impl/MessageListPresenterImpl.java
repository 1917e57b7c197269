package com.fendevo.android.core.presenters.impl;

import com.fendevo.android.core.app.IncrowdException;
import com.fendevo.android.core.dataproviders.DataProvider;
import com.fendevo.android.core.dataproviders.MessageProvider;
import com.fendevo.android.core.model.Menu;
import com.fendevo.android.core.model.Message;
import com.fendevo.android.core.presenters.MessageListPresenter;

/**
 * Message list with paging: the last stored message of a page is flagged moreAvailable, and
 * loadMoreItems fetches the page after it.
 */
public class MessageListPresenterImpl extends ItemListPresenterImpl<Message, MessageProvider> implements MessageListPresenter {

    public MessageListPresenterImpl(MessageProvider provider, Menu menu) {
        super(provider, menu);
    }

    @Override
    public void loadMoreItems() {
        if (isUpdating() || !hasContent()) {
            return;
        }
        Message last = mContent.get(mContent.size() - 1);
        if (Boolean.TRUE.equals(last.getMoreAvailable())) {
            // Cleared by the provider's update or error, like any other update.
            mIsUpdating = true;
            showLoading(true);
            getDataProvider().loadNewItemsForMenu(getMenu().getObjectId(), last.getObjectId());
        }
    }

    @Override
    public void onError(DataProvider provider, IncrowdException exception) {
        super.onError(provider, exception);
        // A failed page or update leaves the shown list; handleError drops the error while content
        // exists.
        if (hasContent()) {
            showContent();
        }
    }
}
