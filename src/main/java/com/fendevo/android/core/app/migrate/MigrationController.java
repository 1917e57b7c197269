package com.fendevo.android.core.app.migrate;

import android.content.Context;

import com.welvodex.android.cdac.secure.SecurePreferences;
import com.welvodex.android.cdac.utils.DLog;

import java.util.Map;
import java.util.TreeMap;

/**
 * Runs the migrations whose key is above the stored version, in ascending key order, and then
 * stores the highest key as the new version.
 */
public class MigrationController {
    private final Context mContext;
    private final TreeMap<Integer, Migration> mMigrations = new TreeMap<>();

    public MigrationController(Context context) {
        mContext = context;
    }

    public Context getContext() {
        return mContext;
    }

    public String getPreferencesKey() {
        return "migration.app.version";
    }

    public void add(int version, Migration migration) {
        mMigrations.put(version, migration);
    }

    public void performMigrations() {
        final int stored = new SecurePreferences(mContext).getInt(getPreferencesKey(), 0);
        int version = stored;
        for (Map.Entry<Integer, Migration> entry : mMigrations.tailMap(stored, false).entrySet()) {
            DLog.d("Migration", getClass().getSimpleName() + ".performMigrations() " + entry.getKey() + " " + entry.getValue().getClass().getSimpleName());
            entry.getValue().migrate(this);
            version = entry.getKey();
        }
        if (version != stored) {
            // Read again, as a migration may have cleared the preferences.
            new SecurePreferences(mContext).edit().putInt(getPreferencesKey(), version).apply();
        }
    }
}
