/*
 * A migration controller bound to one user, whose user name scopes the stored migration version
 * key.
 */
package com.fendevo.android.core.app.migrate;

import android.content.Context;

import com.fendevo.android.core.auth.User;

public class UserMigrationController extends MigrationController {
    private User mMigratingUser;

    public UserMigrationController(Context context, User user) {
        super(context);
        mMigratingUser = user;
    }

    public User getMigratingUser() {
        return mMigratingUser;
    }

    @Override
    public String getPreferencesKey() {
        // The name is appended with no separator, so user name "u1" gives
        // "migration.user.versionu1".
        return "migration.user.version" + mMigratingUser.getUserName();
    }
}
