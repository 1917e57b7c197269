/*
 * Response models for the menu list. MenuJson copies its scalar fields into a Menu model.
 */
package com.fendevo.android.core.api.responsemodels;

import com.fendevo.android.core.model.Menu;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MenuApiResponses {

    public static class MenusGetResponse {
        public List<MenuJson> menus = new ArrayList<>();
    }

    public static class MenuJson {
        public Integer id;
        public Date createdDate;
        public Date modifiedDate;
        public String type;
        public String layout;
        public String title;
        public String displayTitle;
        public boolean nuke;
        /**
         * updateModel does not pass graphics on. Each entry builds its own URI through
         * MenuGraphicJson.generateUri once it is given whitelabel and menu ids.
         */
        public Map<String, FilesJson.MenuGraphicJson> graphics = new HashMap<>();

        public void updateModel(Menu menu) {
            menu.updateMenu(id, modifiedDate, createdDate, type, layout, title, displayTitle, nuke);
        }
    }
}
