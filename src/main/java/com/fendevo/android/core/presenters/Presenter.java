/*
 * Base contract: attach or detach a screen, get it, check attachment.
 */
package com.fendevo.android.core.presenters;

import com.fendevo.android.core.ui.screens.Screen;

public interface Presenter<T extends Screen> {
    void attachScreen(T screen);

    void detachScreen();

    T getScreen();

    boolean isScreenAttached();
}
