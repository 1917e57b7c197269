/*
 * Shared provider for the extras of one menu type. Subclasses give three queries, and this class
 * runs them on the store and answers through BaseProvider.answer on the main thread. loadForMenu
 * starts two API jobs, one for the entries and one for the definitions. The constructor registers
 * both jobs' callback actions, so once the provider is started their failures reach listeners.
 * isOwnJob keeps only results whose menu type matches, so a contact provider ignores location job
 * failures.
 */
package com.fendevo.android.core.dataproviders.impl;

import android.content.Intent;

import com.welvodex.android.cdac.utils.CollectionUtils;
import com.welvodex.incrowd.android.framework.database.CDICStorage;
import com.welvodex.incrowd.android.framework.services.api.APIServiceHelper;
import com.fendevo.android.core.api.ExtrasDefinitionsGetJob;
import com.fendevo.android.core.api.ExtrasGetJob;
import com.fendevo.android.core.api.JsonApiJob2;
import com.fendevo.android.core.dataproviders.Callback;
import com.fendevo.android.core.dataproviders.ExtrasProvider;
import com.fendevo.android.core.model.Extras;
import com.fendevo.android.core.model.ExtrasDefinition;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Extras of one menu type ("contact" or "location") and their definitions.
 */
public abstract class ExtrasProviderImpl<E extends Extras, ED extends ExtrasDefinition> extends BaseProvider implements ExtrasProvider<E, ED> {

    /**
     * Sent with both load requests and compared with the menu type of incoming job results.
     */
    private final String mType;

    protected ExtrasProviderImpl(String type) {
        super(ExtrasGetJob.JOB_CALLBACK, ExtrasDefinitionsGetJob.JOB_CALLBACK);
        mType = type;
    }

    protected abstract CDICStorage.FetchRequest<E> forMenu(CDICStorage storage, Integer menuId);

    protected abstract CDICStorage.FetchRequest<E> one(CDICStorage storage, Integer id);

    protected abstract CDICStorage.FetchRequest<ED> definitions(CDICStorage storage);

    @Override
    protected boolean isOwnJob(Intent result) {
        // Calling equals on mType means a result without the extra gives false instead of
        // throwing.
        return mType.equals(result.getStringExtra(JsonApiJob2.EXTRA_MENU_TYPE));
    }

    @Override
    public void get(Integer id, Callback<E> callback) {
        // The one-id query returns a list; its first element is the answer.
        answer(callback, storage -> CollectionUtils.first(one(storage, id).fetch()));
    }

    @Override
    public void getExtrasDefinitions(Callback<List<ED>> callback) {
        answer(callback, storage -> definitions(storage).fetch());
    }

    @Override
    public void loadForMenu(Integer menuId) {
        // Both jobs start on every call and succeed or fail independently.
        APIServiceHelper.getExtras(getContext(), mType, menuId);
        APIServiceHelper.getExtrasDefinitions(getContext(), mType);
    }

    @Override
    public void getForMenu(Integer menuId, Callback<List<E>> callback) {
        answer(callback, storage -> forMenu(storage, menuId).fetch());
    }

    /**
     * Keeps the menu's entries that have a value containing the query, ignoring case.
     */
    @Override
    public void searchInMenu(Integer menuId, String query, Callback<List<E>> callback) {
        // A null query becomes an empty needle, which every non-null value contains, so then every
        // entry with at least one non-null value is kept; both sides are lowercased with the
        // default locale.
        final String needle = (query == null) ? "" : query.toLowerCase(Locale.getDefault());
        // The scan runs inside answer on the calling thread and only with an open store; without
        // one the callback gets null, not an empty list.
        answer(callback, storage -> {
            List<E> found = new ArrayList<>();
            // Entries are checked in the subclass's forMenu order, which the result keeps.
            for (E extras : forMenu(storage, menuId).fetch()) {
                for (String value : extras.getExtrasMap().values()) {
                    if (value != null && value.toLowerCase(Locale.getDefault()).contains(needle)) {
                        found.add(extras);
                        // Stops at the first match, so an entry whose values "Main St" and "main
                        // office" both match "MAIN" is added once.
                        break;
                    }
                }
            }
            return found;
        });
    }
}
