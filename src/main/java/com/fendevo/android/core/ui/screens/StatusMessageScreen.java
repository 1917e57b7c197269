/*
 * A screen that receives status messages from API responses, along with errors.
 */
package com.fendevo.android.core.ui.screens;

import com.fendevo.android.core.api.responsemodels.StatusMessageApiResponses;

public interface StatusMessageScreen extends Screen {
    void onStatusMessage(StatusMessageApiResponses.StatusMessage statusMessage);
}
