/*
 * Shared persistence logic for extras-style content, a model plus its definitions, parameterized
 * by the model, definition and JSON types. processExtras and processDefinitions each open a
 * storage transaction and match incoming JSON to stored rows by id, using the subclass's
 * getObjectsForIds or getDefinitions. For unmatched ids they create entities through storage, then
 * commit and notify the subclass's getProvider() class. processExtras also tells
 * MenuUpdatedProcessor that the menu changed. Both batch methods return without effect on null
 * input or before the processor is started.
 */
package com.fendevo.android.core.dataproviders.processor.impl;

import com.welvodex.android.cdac.utils.DLog;
import com.welvodex.android.cdac.utils.Reflector;
import com.welvodex.incrowd.android.framework.database.CDICStorage;
import com.fendevo.android.core.api.responsemodels.ExtrasApiResponses;
import com.fendevo.android.core.app.DataProcessorHolder;
import com.fendevo.android.core.dataproviders.ExtrasProvider;
import com.fendevo.android.core.dataproviders.ObjectUpdatedArgs;
import com.fendevo.android.core.dataproviders.processor.ExtraDetailGetProcessor;
import com.fendevo.android.core.dataproviders.processor.ExtrasDefinitionGetProcessor;
import com.fendevo.android.core.dataproviders.processor.ExtrasGetProcessor;
import com.fendevo.android.core.dataproviders.processor.MenuUpdatedProcessor;
import com.fendevo.android.core.model.Extras;
import com.fendevo.android.core.model.ExtrasDefinition;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

public abstract class ExtrasProcessorImpl<ExtrasType extends Extras, DefinitionType extends ExtrasDefinition, JsonType extends ExtrasApiResponses.ExtrasJson, JsonDefinitionType extends ExtrasApiResponses.ExtrasDefinitionJson>
        extends BaseProcessor implements ExtrasGetProcessor<JsonType>, ExtraDetailGetProcessor<JsonType>, ExtrasDefinitionGetProcessor<JsonDefinitionType> {

    protected abstract Class<? extends ExtrasProvider> getProvider();

    @Override
    public void processExtras(Integer menuId, List<JsonType> extras) {
        if(extras == null || !isStarted()) {
            return;
        }

        CDICStorage storage = getStorage();
        storage.beginTransaction();
        List<ExtrasType> processedExtras = new ArrayList<>();
        List<ExtrasType> toDeleteExtras = new ArrayList<>();

        // Update extras that already exist
        List<ExtrasType> existingObjects = getObjectsForIds(ExtrasApiResponses.ExtrasJson.getIds(extras), storage);
        for (int i = 0; i < extras.size(); i++) {
            JsonType extrasJson = extras.get(i);

            ExtrasType extra = Extras.objectWithId(existingObjects, extrasJson.id);
            if(extra == null) {
                // The entity class comes from the subclass's generic type arguments: position 0
                // here for the extras model, and position 1 for the definition in
                // processDefinitions.
                Class<ExtrasType> objClass = Reflector.getGenericType(getClass(), 0);
                extra = getStorage().getEntityInstance(objClass);
            }

            // Check if we need to delete
            if(extrasJson.getDeletedDate() != null) {
                toDeleteExtras.add(extra);
            } else {
                processedExtras.add(extra);
            }

            extrasJson.updateModel(extra);
            DLog.d("DataProcessor", getClass().getSimpleName() + ".processExtras() Processed object:" + extra);
        }

        storage.delete(toDeleteExtras);
        storage.save(processedExtras);

        storage.setTransactionSuccessful();
        storage.endTransaction();
        // Notifications go out only after endTransaction, once the batch is committed.
        sendUpdate(new ProcessorUpdate<>(getProvider(), this));
        DataProcessorHolder.getInstance().get(MenuUpdatedProcessor.class).processMenuContentsUpdated(menuId);
    }

    /**
     * Builds a fresh entity from the detail JSON and hands it to listeners through
     * ObjectUpdatedArgs, without writing it to storage.
     */
    @Override
    public void processExtrasDetails(Integer menuId, Integer itemId, JsonType extras) {
        Class<ExtrasType> objClass = Reflector.getGenericType(getClass());
        ExtrasType extra = getStorage().getEntityInstance(objClass);
        extras.updateModel(extra);

        sendUpdate(new ProcessorUpdate<>(getProvider(), this, ObjectUpdatedArgs.with(extra)));
    }

    @Override
    public void processDefinitions(List<JsonDefinitionType> response) {
        if(response == null || !isStarted()){
            return;
        }

        CDICStorage storage = getStorage();
        storage.beginTransaction();

        List<DefinitionType> processedDefinitions = new ArrayList<>();

        // Definitions are treated as a full replacement. Every stored definition matched by the
        // response is removed from this list, so what remains is absent on the server and is
        // deleted at the end. For example, stored ids 1, 2, 3 with response ids 2, 4 update 2,
        // create 4, and delete 1 and 3.
        List<DefinitionType> existingTabs = getDefinitions(getStorage());
        // Update existing if possible
        for(JsonDefinitionType definitionJson : response){
            DefinitionType tab = ExtrasDefinition.objectWithId(existingTabs, definitionJson.id);
            if(tab == null){
                Class<DefinitionType> objClass = Reflector.getGenericType(getClass(), 1);
                tab = getStorage().getEntityInstance(objClass);
            }
            definitionJson.updateModel(tab);
            existingTabs.remove(tab);
            processedDefinitions.add(tab);
            DLog.d("DataProcessor", getClass().getSimpleName() + ".processDefinitions() Processed object:" + tab);
        }

        storage.delete(existingTabs);
        storage.save(processedDefinitions);
        storage.setTransactionSuccessful();
        storage.endTransaction();
        // An empty anonymous ExtrasDefinitionGetArgs is passed as the update args for this
        // definitions change.
        sendUpdate(new ProcessorUpdate<>(getProvider(), this, new ExtrasProvider.ExtrasDefinitionGetArgs() {}));
    }

    protected abstract List<DefinitionType> getDefinitions(CDICStorage storage);

    protected abstract List<ExtrasType> getObjectsForIds(Set<Integer> ids, CDICStorage storage);
}
