/*
 * One upgrade step, run by MigrationController for a version above the stored one.
 */
package com.fendevo.android.core.app.migrate;

public interface Migration {
    void migrate(MigrationController controller);
}
