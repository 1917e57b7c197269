/*
 * Renames each secure-preference key that starts with "user.migration." into the
 * "migration.user.version" form, keeps its integer value, and applies all the renames in one edit.
 */
package com.fendevo.android.core.app.migrate

import com.welvodex.android.cdac.secure.SecurePreferences
import com.welvodex.android.cdac.utils.DLog

class UserLastMigrateChangeMigration : Migration {

    //region Migration

    override fun migrate(controller: MigrationController) {
        DLog.d("Migration", "${javaClass.simpleName}.migrate() Fixing migration key's in preferences")
        val preferences = SecurePreferences(controller.context)
        val editor = preferences.edit()
        // The keys are collected into a list before any edit, so later changes to the editor don't
        // affect what is iterated.
        val keys = preferences.all.keys.filterNotNull().filter { it.startsWith("user.migration.") }
        keys.forEach {
            val migrationVersion = preferences.getInt(it, -1)
            // Only the prefix is replaced, so "user.migration.42" becomes
            // "migration.user.version42".
            editor.putInt(it.replace("user.migration.", "migration.user.version"), migrationVersion)
            editor.remove(it)
        }
        editor.apply()
    }

    //endregion
}
