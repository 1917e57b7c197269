/*
 * Reads the extras entries of a menu and the definitions of their fields, answering through
 * Callback. loadForMenu only starts loading. Changes are then reported to the DataProvider
 * listeners, with ExtrasDefinitionGetArgs sent when the definitions were replaced.
 */
package com.fendevo.android.core.dataproviders;

import com.fendevo.android.core.model.Extras;
import com.fendevo.android.core.model.ExtrasDefinition;

import java.util.List;

public interface ExtrasProvider<E extends Extras, ED extends ExtrasDefinition> extends DataProvider {

    /**
     * Sent when the definitions were replaced.
     */
    interface ExtrasDefinitionGetArgs extends UpdateArgs {
    }

    void get(Integer id, Callback<E> callback);

    void getExtrasDefinitions(Callback<List<ED>> callback);

    /**
     * Loads the menu's entries and the definitions.
     */
    void loadForMenu(Integer menuId);

    void getForMenu(Integer menuId, Callback<List<E>> callback);

    void searchInMenu(Integer menuId, String query, Callback<List<E>> callback);
}
