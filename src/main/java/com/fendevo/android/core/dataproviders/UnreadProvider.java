package com.fendevo.android.core.dataproviders;

/**
 * Unread items across menus; results arrive as SearchProvider.SearchResultUpdatedArgs.
 */
public interface UnreadProvider extends DataProvider {
    void loadUnread(int page);

    void markAllAsRead();
}
