/*
 * Keeps the stored menus and their graphics in step with the menu list from the API, and refreshes
 * a menu's lazy copy date when its contents change. processMenus works in one storage transaction.
 * It matches each JSON menu to a stored menu by id, updates it and its graphics, and deletes
 * stored menus absent from the response, together with their graphics. A type-specific
 * MenuNukeProcessor is asked to clear removed menus and menus flagged for it.
 * processMenuContentsUpdated fetches a menu through MenuProvider, and the shared callback stamps a
 * new date, saves it and notifies MenuProvider listeners.
 */
package com.fendevo.android.core.dataproviders.processor.impl;

import com.welvodex.android.cdac.utils.CollectionUtils;
import com.welvodex.android.cdac.utils.DLog;
import com.welvodex.incrowd.android.framework.app.LibraryApp;
import com.welvodex.incrowd.android.framework.database.CDICStorage;
import com.fendevo.android.core.api.responsemodels.FilesJson;
import com.fendevo.android.core.api.responsemodels.MenuApiResponses;
import com.fendevo.android.core.app.DataProcessorHolder;
import com.fendevo.android.core.app.DataProviderHolder;
import com.fendevo.android.core.app.IncrowdException;
import com.fendevo.android.core.dataproviders.Callback;
import com.fendevo.android.core.dataproviders.MenuProvider;
import com.fendevo.android.core.dataproviders.db.MenuFetchRequests;
import com.fendevo.android.core.dataproviders.db.MenuGraphicFetchRequests;
import com.fendevo.android.core.dataproviders.processor.MenuNukeProcessor;
import com.fendevo.android.core.dataproviders.processor.MenuUpdatedProcessor;
import com.fendevo.android.core.dataproviders.processor.MenusGetProcessor;
import com.fendevo.android.core.model.Menu;
import com.fendevo.android.core.model.MenuGraphic;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MenuProcessorImpl extends BaseProcessor implements MenusGetProcessor, MenuUpdatedProcessor {

    /**
     * This one callback is shared by every processMenuContentsUpdated call. A null menu is
     * ignored, and onError is empty, so a failed lookup leaves the stored menu unchanged.
     */
    Callback<Menu> mNewUpdateDateMenuCallback = new Callback<Menu>() {

        public void onSuccess(final Menu menu) {
            if (menu != null) {

                // The new date is set before the save, so both storage and the listeners given
                // MenuContentUpdateArgs see it.
                menu.newLazyCopyDate();

                CDICStorage storage = getStorage();
                storage.save(menu);

                ProcessorUpdate update = new ProcessorUpdate(MenuProvider.class, MenuProcessorImpl.this, new MenuProvider.MenuContentUpdateArgs() {

                    public Menu getMenu() {
                        return menu;
                    }
                });
                sendUpdate(update);
            }
        }

        public void onError(IncrowdException e) {

        }
    };

    @Override
    public void processMenus(List<MenuApiResponses.MenuJson> aMenus) {

        if (aMenus == null || !isStarted()) {

            // Calling this method with nothing is not an error so we may as well do nothing.
            return;
        }

        CDICStorage storage = getStorage();
        storage.beginTransaction();

        // Stored menus that are missing from the response stay in this list and get deleted.
        List<Menu> menus = CollectionUtils.nullSafe(MenuFetchRequests.getAllMenus(storage).fetch());

        List<Menu> menusToSave = new ArrayList<>();
        List<MenuGraphic> graphicsToSave = new ArrayList<>();
        List<MenuGraphic> graphicsToDelete = new ArrayList<>();

        for (int i = 0; i < aMenus.size(); i++) {
            MenuApiResponses.MenuJson menuJson = aMenus.get(i);

            // Matched menus are removed from the stored list, so afterwards it holds only menus
            // absent from the response. For example, with stored 1, 2 and 3 and response 2, 3 and
            // 4: menus 2 and 3 are updated, 4 is created, and 1 is left to be deleted.
            Menu localMenu = Menu.objectWithId(menus, menuJson.id);
            if (localMenu == null) {
                localMenu = storage.getEntityInstance(Menu.class);
            }
            else {
                menus.remove(localMenu);
            }
            menusToSave.add(localMenu);

            menuJson.updateModel(localMenu);

            // Graphics for every menu accumulate in the two shared lists and are written once near
            // the end.
            processMenuGraphics(localMenu, menuJson.graphics, graphicsToSave, graphicsToDelete);

            // Every menu in the response has its lazy copy date reset, while
            // processMenuContentsUpdated sets a new one.
            localMenu.resetLazyCopyDate();

            DLog.d("DataProcessor", getClass().getSimpleName() + ".processMenus() menu:" + localMenu);
        }

        for (int j = 0; j < menus.size(); j++) {

            Menu menuNoLongerVisible = menus.get(j);
            graphicsToDelete.addAll(MenuGraphicFetchRequests.getGraphicsForId(storage, menuNoLongerVisible.getObjectId()).fetch());

            // Types without a nuke processor are skipped silently here, unlike in the loop below,
            // which logs them.
            MenuNukeProcessor menuNukeProcessor = getNukeProcessorForMenu(menuNoLongerVisible);
            if (menuNukeProcessor != null) {
                menuNukeProcessor.nukeMenu(menuNoLongerVisible);
            }
        }

        // Nuke the contents of the remaining menus that ask for it.
        for (int k = 0; k < menusToSave.size(); k++) {
            Menu menuToSave = menusToSave.get(k);
            // shouldNukeMenu is read after updateModel, so it reflects the flag in this response.
            if (menuToSave.shouldNukeMenu()) {
                MenuNukeProcessor menuNukeProcessor = getNukeProcessorForMenu(menuToSave);
                if (menuNukeProcessor != null) {
                    menuNukeProcessor.nukeMenu(menuToSave);
                }
                else {
                    DLog.i("DataProcessor", getClass().getSimpleName() + ".processMenus() No nuke processor found for type " + menuToSave.getType());
                }
            }
        }

        // Graphics are deleted before the saves, then removed menus before kept ones, all inside
        // the transaction.
        storage.delete(graphicsToDelete);

        storage.save(graphicsToSave);
        storage.delete(menus);
        storage.save(menusToSave);

        storage.setTransactionSuccessful();
        storage.endTransaction();

        sendUpdate(new ProcessorUpdate(MenuProvider.class, this));
    }

    protected MenuNukeProcessor getNukeProcessorForMenu(Menu aMenu) {
        // getType() must not be null, because a switch on a null String throws
        // NullPointerException. Any type not listed returns null.
        switch (aMenu.getType()) {

            case "link":
                return DataProcessorHolder.getInstance().get(MenuNukeProcessor.LinkNukeProcessor.class);
            case "mediastream":
                return DataProcessorHolder.getInstance().get(MenuNukeProcessor.MediaStreamNukeProcessor.class);
            case "location":
                return DataProcessorHolder.getInstance().get(MenuNukeProcessor.LocationNukeProcessor.class);
            case "contact":
                return DataProcessorHolder.getInstance().get(MenuNukeProcessor.ContactNukeProcessor.class);
            case "event":
                return DataProcessorHolder.getInstance().get(MenuNukeProcessor.EventNukeProcessor.class);
            case "message":
                return DataProcessorHolder.getInstance().get(MenuNukeProcessor.MessageNukeProcessor.class);
        }
        return null;
    }

    @Override
    public void processMenuContentsUpdated(final Integer aMenuId) {
        MenuProvider menuProvider = DataProviderHolder.getInstance().get(MenuProvider.class);
        menuProvider.getMenu(aMenuId, mNewUpdateDateMenuCallback);
    }

    /**
     * aGraphics must be non-null. Stored graphics are matched by key and reused, and whatever is
     * left unmatched in the map is queued for deletion.
     */
    protected void processMenuGraphics(final Menu aMenu, final Map<String, FilesJson.MenuGraphicJson> aGraphics, final List<MenuGraphic> aGraphicsToSave, final List<MenuGraphic> aGraphicsToDelete) {
        CDICStorage storage = getStorage();
        List<MenuGraphic> graphicsInStorage = MenuGraphicFetchRequests.getGraphicsForId(storage, aMenu.getObjectId()).fetch();

        HashMap<String, MenuGraphic> graphicsInStorageMap = new HashMap<>();
        for (MenuGraphic graphic : graphicsInStorage) {
            graphicsInStorageMap.put(graphic.getKey(), graphic);
        }

        // The start index marks where this menu's graphics begin in the shared list. For example,
        // if 3 graphics from earlier menus are present and this menu adds 2, the relation uses
        // subList(3, 5).
        int first = aGraphicsToSave.size();
        // The whitelabel id is read once and passed to each graphic's URI generation together with
        // the menu id.
        Integer wlId = LibraryApp.getCurrent().getCurrentSession().getWhitelabelId();

        for (String key : aGraphics.keySet()) {
            FilesJson.MenuGraphicJson graphicJson = aGraphics.get(key);

            MenuGraphic theGraphic = graphicsInStorageMap.remove(key);
            if (theGraphic == null) {
                theGraphic = storage.getEntityInstance(MenuGraphic.class);
            }

            theGraphic.update(graphicJson.generateUri(wlId, aMenu.getObjectId()),
                    graphicJson.hash,
                    graphicJson.mimeType,
                    graphicJson.filename,
                    aMenu.getObjectId(),
                    key);

            aGraphicsToSave.add(theGraphic);
        }

        // Now take care of the relation.
        aMenu.setGraphics(new ArrayList<>(aGraphicsToSave.subList(first, aGraphicsToSave.size())));

        // Stored graphics that are no longer in the response get deleted.
        aGraphicsToDelete.addAll(graphicsInStorageMap.values());
    }
}
