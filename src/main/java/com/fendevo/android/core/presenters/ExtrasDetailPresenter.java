/*
 * Presenter of an extras detail screen, typed by extras and definition class, giving the object
 * shown and the definitions of its fields.
 */
package com.fendevo.android.core.presenters;

import com.fendevo.android.core.model.Extras;
import com.fendevo.android.core.model.ExtrasDefinition;
import com.fendevo.android.core.ui.screens.ExtrasDetailScreen;

import java.util.List;

public interface ExtrasDetailPresenter<E extends Extras, ED extends ExtrasDefinition> extends Presenter<ExtrasDetailScreen<E, ED>> {
    E getExtrasObject();

    List<ED> getExtrasDefinitions();
}
