/*
 * A detail screen for an extras object that also receives the list of definitions it is shown
 * with.
 */
package com.fendevo.android.core.ui.screens;

import com.fendevo.android.core.model.Extras;
import com.fendevo.android.core.model.ExtrasDefinition;

import java.util.List;

public interface ExtrasDetailScreen<E extends Extras, ED extends ExtrasDefinition> extends ContentScreen<E> {
    void setContent(E extrasObject, List<ED> definitions);
}
