/*
 * Stored server menu with type, layout, titles and a nuke flag, plus a lazy copy date that decides
 * whether its contents need loading again. Graphics are held only in memory and matched to the
 * menu by id and key.
 */
package com.fendevo.android.core.model;

import android.text.TextUtils;

import com.welvodex.android.cdac.managedobjectstorage.EntityDescription;
import com.welvodex.android.cdac.managedobjectstorage.EntityProperty;

import java.util.Date;
import java.util.List;

/**
 * Server menu. The lazy copy date tells when the stored contents were last loaded: a menu sync
 * resets it, and a contents load sets it again.
 */
public class Menu extends Base {

    private static final long serialVersionUID = 2231407710917650443L;

    /**
     * Stored contents older than this are loaded again.
     */
    private static final long LAZY_COPY_LIFETIME = 5 * 60 * 1000;

    /**
     * database properties
     */

    private String type = null;

    private String layout = null;

    private String title = null;

    private String displayTitle = null;

    /**
     * Nullable; only an explicit true makes shouldNukeMenu true.
     */
    private Boolean nuke = false;

    /**
     * Null means never loaded or reset; shouldUpdateMenu then always answers true.
     */
    private Date lazyCopyDate = null;

    /**
     * transient
     */

    private List<MenuGraphic> graphics = null;

    public Menu() {}

    /**
     * graphics is not among the registered properties.
     */
    public static void registerProperties(EntityDescription description) {
        Base.registerProperties(description);
        description.registerProperty(EntityProperty.buildProperty("type", String.class));
        description.registerProperty(EntityProperty.buildProperty("layout", String.class));
        description.registerProperty(EntityProperty.buildProperty("title", String.class));
        description.registerProperty(EntityProperty.buildProperty("displayTitle", String.class));
        description.registerProperty(EntityProperty.buildProperty("nuke", Boolean.class));
        description.registerProperty(EntityProperty.buildProperty("lazyCopyDate", Date.class));
    }

    /**
     * Leaves lazyCopyDate and graphics untouched.
     */
    public void updateMenu(Integer objectId, Date modifiedDate, Date createdDate, String type, String layout,
                           String title, String displayTitle, Boolean nuke) {
        super.update(objectId, modifiedDate, createdDate);
        this.type = type;
        this.layout = layout;
        this.title = title;
        this.displayTitle = displayTitle;
        this.nuke = nuke;
    }

    public boolean shouldNukeMenu() {
        return Boolean.TRUE.equals(nuke);
    }

    public boolean shouldUpdateMenu() {
        // LAZY_COPY_LIFETIME is 5 * 60 * 1000 = 300000 ms, five minutes. Loaded at time t, the
        // menu answers false up to t + 300000 ms and true from t + 300001 ms, as the comparison is
        // strict.
        return lazyCopyDate == null || System.currentTimeMillis() - lazyCopyDate.getTime() > LAZY_COPY_LIFETIME;
    }

    public void newLazyCopyDate() {
        // Uses the device clock, the same one shouldUpdateMenu compares against.
        lazyCopyDate = new Date();
    }

    public void resetLazyCopyDate() {
        lazyCopyDate = null;
    }

    public void setGraphics(List<MenuGraphic> graphics) {
        this.graphics = graphics;
    }

    /**
     * Only graphics of this menu count, whatever else the list holds.
     */
    public MenuGraphic getGraphic(String key) {
        // Without graphics set, every key gives null.
        if (graphics != null) {
            for (MenuGraphic graphic : graphics) {
                // TextUtils.equals lets a null key match a graphic with a null key; a menu without
                // an object id matches nothing.
                if (TextUtils.equals(key, graphic.getKey()) && getObjectId() != null && getObjectId().equals(graphic.getMenuId())) {
                    return graphic;
                }
            }
        }
        return null;
    }

    public String getType() {
        return type;
    }

    public String getLayout() {
        return layout;
    }

    public String getTitle() {
        return title;
    }

    /**
     * The display title, or the title when there is none.
     */
    public String getDisplayTitle() {
        // An empty display title counts as missing, so "" falls back to title too.
        return TextUtils.isEmpty(displayTitle) ? title : displayTitle;
    }
}
