package com.welvodex.android.cdac.utils;

import android.app.Activity;

import androidx.fragment.app.Fragment;

public class FragmentUtils {

    /**
     * Same as getParent(fragment, type, false).
     */
    public static <T> T getParent(Fragment fragment, Class<T> type) {
        return getParent(fragment, type, false);
    }

    /**
     * Returns the nearest parent fragment implementing type, else the activity when it does,
     * else null; when required, throws IllegalStateException instead of returning null.
     */
    public static <T> T getParent(Fragment fragment, Class<T> type, boolean required) {
        for (Fragment parent = fragment.getParentFragment(); parent != null; parent = parent.getParentFragment()) {
            if (type.isInstance(parent)) {
                return type.cast(parent);
            }
        }
        Activity activity = fragment.getActivity();
        if (type.isInstance(activity)) {
            return type.cast(activity);
        }
        if (required) {
            throw new IllegalStateException(fragment.getClass().getSimpleName() + " needs a parent fragment or activity implementing " + type.getName());
        }
        return null;
    }
}
