/*
 * Copies a per-user push-enabled flag from a legacy secure-preferences key into the migrating
 * user's notificationsEnabled setting, then deletes that key. Nothing happens unless the
 * controller is a UserMigrationController whose user has an apiUserId other than -1.
 */
package com.fendevo.android.core.app.migrate

import com.welvodex.android.cdac.secure.SecurePreferences

class NotificationSettingsMigration : Migration {

    //region Migration

    override fun migrate(controller: MigrationController) {
        val user = (controller as? UserMigrationController)?.migratingUser
        if (user != null && user.apiUserId != -1) {
            // get the key
            val preferences = SecurePreferences((controller as UserMigrationController).context)
            val key = "incrowd.framework.PreferenceDefines__store_push_enabled_user_${user.apiUserId}"
            // save into user settings
            if (preferences.contains(key)) {
                // The true default is never used here because the key was just checked to exist.
                // Removing the key afterwards stops a later run from overwriting the user setting
                // again.
                user.notificationsEnabled = preferences.getBoolean(key, true)
                // get rid of old setting
                preferences.edit()
                    .remove(key)
                    .apply()
            }
        }
    }

    //endregion
}
