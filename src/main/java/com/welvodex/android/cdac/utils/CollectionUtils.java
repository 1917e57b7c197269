package com.welvodex.android.cdac.utils;

import java.util.ArrayList;
import java.util.List;

public class CollectionUtils {

    /**
     * Returns the list itself, or a new empty list when it is null.
     */
    public static <T> List<T> nullSafe(List<T> list) {
        return list != null ? list : new ArrayList<T>(0);
    }

    /**
     * Returns the first element, or null when the list is null or empty.
     */
    public static <T> T first(List<T> list) {
        return list == null || list.isEmpty() ? null : list.get(0);
    }

    /**
     * Returns the last element, or null when the list is null or empty.
     */
    public static <T> T last(List<T> list) {
        return list == null || list.isEmpty() ? null : list.get(list.size() - 1);
    }
}
