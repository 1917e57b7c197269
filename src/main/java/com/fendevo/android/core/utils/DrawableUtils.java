package com.fendevo.android.core.utils;

import android.content.Context;

import java.util.Locale;

public final class DrawableUtils {

    private DrawableUtils() {
    }

    /**
     * @return the id of the drawable named prefix + name (lower case), or 0 when there is none
     */
    public static int loadDrawable(Context context, String prefix, String name) {
        if (name == null) {
            return 0;
        }
        return context.getResources().getIdentifier(prefix + name.toLowerCase(Locale.US), "drawable", context.getPackageName());
    }
}
