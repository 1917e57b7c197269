package com.fendevo.android.core.dataproviders;

import com.fendevo.android.core.model.Menu;

import java.util.List;

public interface MenuProvider extends DataProvider {

    /**
     * Sent when the contents of one menu changed.
     */
    interface MenuContentUpdateArgs extends UpdateArgs {
        Menu getMenu();
    }

    /**
     * Answers the stored menu with its graphics; an unknown id is an error (code 30).
     */
    void getMenu(Integer menuId, Callback<Menu> callback);

    void getMenus(Callback<List<Menu>> callback);
}
