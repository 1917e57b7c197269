/*
 * A screen that shows content of type M, with a loading state and fragment navigation.
 */
package com.fendevo.android.core.ui.screens;

import android.content.Intent;

public interface ContentScreen<M> extends Screen {
    void setContent(M content);

    void showLoading(boolean hasContent);

    void showContent();

    void startFragment(Intent intent);
}
