/*
 * Item list presenter for messages that can load further items.
 */
package com.fendevo.android.core.presenters;

import com.fendevo.android.core.model.Message;

public interface MessageListPresenter extends ItemListPresenter<Message> {
    void loadMoreItems();
}
