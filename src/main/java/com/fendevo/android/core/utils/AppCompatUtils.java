/*
 * Hides or shows an activity's support action bar. It does nothing when the activity is not an
 * AppCompatActivity or has no action bar.
 */
package com.fendevo.android.core.utils;

import android.app.Activity;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

public final class AppCompatUtils {

    private AppCompatUtils() {
    }

    public static void hideActionBar(Activity activity) {
        ActionBar actionBar = getSupportActionBar(activity);
        if (actionBar != null) {
            actionBar.hide();
        }
    }

    public static void showActionBar(Activity activity) {
        ActionBar actionBar = getSupportActionBar(activity);
        if (actionBar != null) {
            actionBar.show();
        }
    }

    private static ActionBar getSupportActionBar(Activity activity) {
        // Gives null for plain activities, which both callers treat as nothing to do.
        return activity instanceof AppCompatActivity ? ((AppCompatActivity) activity).getSupportActionBar() : null;
    }
}
