/*
 * Stored link entry of a menu: Base ids and dates plus menu id, title, url, a resolvable flag and
 * a raw target string, all registered as columns and set together by updateLink. The target is
 * kept as text and only turned into a LinkTarget when read.
 */
package com.fendevo.android.core.model;

import com.welvodex.android.cdac.managedobjectstorage.EntityDescription;
import com.welvodex.android.cdac.managedobjectstorage.EntityProperty;

import java.util.Date;
import java.util.Locale;

/**
 * Link of a link menu; the target says where it opens. A resolvable link gets its final url from
 * the server first.
 */
public class Link extends Base {

    private static final long serialVersionUID = 1146672509817390260L;

    /**
     * Names are matched in upper case by getTarget.
     */
    public enum LinkTarget {
        INTERN, EXTERN, EXTERN_CONFIRM
    }

    private Integer menuId = null;

    private String title = null;

    private String url = null;

    /**
     * May become null through updateLink; getIsResolvable reads null as false.
     */
    private Boolean isResolvable = false;

    private String target = null;

    public Link() {}

    public static void registerProperties(EntityDescription description) {
        Base.registerProperties(description);
        description.registerProperty(EntityProperty.buildProperty("menuId", Integer.class));
        description.registerProperty(EntityProperty.buildProperty("title", String.class));
        description.registerProperty(EntityProperty.buildProperty("url", String.class));
        description.registerProperty(EntityProperty.buildProperty("isResolvable", Boolean.class));
        description.registerProperty(EntityProperty.buildProperty("target", String.class));
    }

    public void updateLink(Integer objectId, Date modifiedDate, Date createdDate, Integer menuId, String title, String url,
                           Boolean isResolvable, String target) {
        super.update(objectId, modifiedDate, createdDate);
        this.menuId = menuId;
        this.title = title;
        this.url = url;
        this.isResolvable = isResolvable;
        this.target = target;
    }

    public Integer getMenuId() {
        return menuId;
    }

    public String getTitle() {
        return title;
    }

    public String getUrl() {
        return url;
    }

    public boolean getIsResolvable() {
        return Boolean.TRUE.equals(isResolvable);
    }

    /**
     * Case-insensitive; an unknown or missing target gives null, which opens internally.
     */
    public LinkTarget getTarget() {
        try {
            // Locale.US keeps upper-casing independent of the device language, so "intern" always
            // becomes INTERN; "extern_confirm" gives EXTERN_CONFIRM.
            return LinkTarget.valueOf(target.toUpperCase(Locale.US));
        } catch (RuntimeException e) {
            // Catches the IllegalArgumentException of an unknown name such as "popup" and the
            // NullPointerException of a null target.
            return null;
        }
    }
}
