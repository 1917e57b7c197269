/*
 * A screen that shows a list of extras objects.
 */
package com.fendevo.android.core.ui.screens;

import com.fendevo.android.core.model.Extras;

import java.util.List;

public interface ExtrasListScreen<E extends Extras> extends ContentScreen<List<E>> {
}
