/*
 * Presenter of one link's detail screen, giving the link and its menu.
 */
package com.fendevo.android.core.presenters;

import com.fendevo.android.core.model.Link;
import com.fendevo.android.core.model.Menu;
import com.fendevo.android.core.ui.screens.LinkDetailScreen;

public interface LinkDetailPresenter extends Presenter<LinkDetailScreen> {
    Menu getMenu();

    Link getLink();
}
