/*
 * A detail screen for one item that can also show HTML content from a URL.
 */
package com.fendevo.android.core.ui.screens;

import com.fendevo.android.core.model.Item;

public interface ItemDetailScreen<I extends Item> extends ContentScreen<I> {
    void setHtmlContent(String url);
}
