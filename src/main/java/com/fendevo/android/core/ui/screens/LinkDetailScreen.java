/*
 * A link detail screen that opens its link either inside the app or outside it.
 */
package com.fendevo.android.core.ui.screens;

import com.fendevo.android.core.model.Link;

public interface LinkDetailScreen extends ContentScreen<Link> {
    void showLinkIntern(String url);

    void showLinkExtern(String url);
}
