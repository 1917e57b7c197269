/*
 * Extras list presenter of one menu, refreshable as a list and searchable by query.
 */
package com.fendevo.android.core.presenters;

import com.fendevo.android.core.model.Extras;
import com.fendevo.android.core.model.Menu;
import com.fendevo.android.core.ui.screens.ExtrasListScreen;

public interface ExtrasListPresenter<E extends Extras> extends Presenter<ExtrasListScreen<E>>, ListPresenter<E>, SearchablePresenter {
    Menu getMenu();
}
