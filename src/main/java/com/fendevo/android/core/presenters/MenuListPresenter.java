/*
 * Presenter of the menu list screen; it adds no methods.
 */
package com.fendevo.android.core.presenters;

import com.fendevo.android.core.ui.screens.MenuListScreen;

public interface MenuListPresenter extends Presenter<MenuListScreen> {
}
