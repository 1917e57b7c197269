/*
 * Migration step that deletes, by name, every database listed for the controller's context.
 */
package com.fendevo.android.core.app.migrate;

import android.content.Context;

public class ClearDatabasesMigration implements Migration {
    @Override
    public void migrate(MigrationController controller) {
        final Context context = controller.getContext();
        for (String name : context.databaseList()) {
            context.deleteDatabase(name);
        }
    }
}
