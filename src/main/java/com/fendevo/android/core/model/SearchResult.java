/*
 * Plain serializable search hit with content type, ids, title, subtitle and read flag; only isa
 * has a setter.
 */
package com.fendevo.android.core.model;

import java.io.Serializable;

/**
 * One hit of a search, read straight from the search response; isa is the content type.
 */
public class SearchResult implements Serializable {

    private static final long serialVersionUID = 7713209841532870965L;

    private String isa;

    private Integer objectId;

    private Integer menuId;

    private String title;

    private String subtitle;

    /**
     * Primitive, so it is false when nothing sets it.
     */
    private boolean flagMarkedAsRead;

    public String getIsa() {
        return isa;
    }

    /**
     * Allows the content type to be replaced after the hit is read.
     */
    public void setIsa(String isa) {
        this.isa = isa;
    }

    public Integer getObjectId() {
        return objectId;
    }

    public Integer getMenuId() {
        return menuId;
    }

    public String getTitle() {
        return title;
    }

    public String getSubtitle() {
        return subtitle;
    }

    public boolean getFlagMarkedAsRead() {
        return flagMarkedAsRead;
    }
}
