/*
 * List presenter of a link menu's links, giving the menu and refreshable.
 */
package com.fendevo.android.core.presenters;

import com.fendevo.android.core.model.Link;
import com.fendevo.android.core.model.Menu;
import com.fendevo.android.core.ui.screens.LinkListScreen;

public interface LinkListPresenter extends Presenter<LinkListScreen>, ListPresenter<Link> {
    Menu getMenu();
}
