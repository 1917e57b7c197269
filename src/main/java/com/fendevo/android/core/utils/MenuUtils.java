package com.fendevo.android.core.utils;

import android.graphics.drawable.Drawable;
import android.view.Menu;
import android.view.MenuItem;

import com.fendevo.android.core.utils.stylar.Stylar;

public final class MenuUtils {

    private MenuUtils() {
    }

    /**
     * Tints the icon of the menu item with the android:tint colour of the given style.
     */
    public static void tintIcon(Menu menu, int itemId, int styleRes) {
        MenuItem item = menu.findItem(itemId);
        if (item != null && item.getIcon() != null) {
            Drawable icon = item.getIcon().mutate();
            Stylar.get().tint(icon, styleRes);
            item.setIcon(icon);
        }
    }
}
