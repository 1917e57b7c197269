/*
 * Presenter of the status message screen; adds no methods.
 */
package com.fendevo.android.core.presenters;

import com.fendevo.android.core.ui.screens.StatusMessageScreen;

public interface StatusMessagePresenter extends Presenter<StatusMessageScreen> {
}
