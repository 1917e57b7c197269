/*
 * Migration step that clears both the SecurePreferences store and the default shared preferences
 * of the controller's context. apply writes each cleared store asynchronously.
 */
package com.fendevo.android.core.app.migrate;

import android.content.Context;
import android.preference.PreferenceManager;

import com.welvodex.android.cdac.secure.SecurePreferences;

public class ClearPreferencesMigration implements Migration {
    @Override
    public void migrate(MigrationController controller) {
        final Context context = controller.getContext();
        new SecurePreferences(context).edit().clear().apply();
        PreferenceManager.getDefaultSharedPreferences(context).edit().clear().apply();
    }
}
