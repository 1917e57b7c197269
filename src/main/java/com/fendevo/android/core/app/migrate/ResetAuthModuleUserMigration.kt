/*
 * Resets the migrating user's auth module and marks auth modules to be offered again; without a
 * UserMigrationController or a user, neither call has any effect.
 */
package com.fendevo.android.core.app.migrate

class ResetAuthModuleUserMigration : Migration {

    //region Migration

    override fun migrate(controller: MigrationController) {
        (controller as? UserMigrationController)?.migratingUser?.resetAuthModule()
        (controller as? UserMigrationController)?.migratingUser?.offerAuthModules = true
    }

    //endregion
}
