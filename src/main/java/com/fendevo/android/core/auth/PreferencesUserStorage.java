/*
 * Implements UserStorage on the default shared preferences. Each User is stored under "auth.user."
 * plus the user name, as Java serialization bytes encoded in Base64. Lookup by name reads that one
 * key, while lookup by API user id decodes every such entry in turn until one matches. read
 * returns null for an absent or undecodable value, so both lookups treat a corrupt entry as
 * missing.
 */
package com.fendevo.android.core.auth;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Base64;

import com.welvodex.android.cdac.utils.DLog;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

/**
 * Keeps each user as a serialized object, Base64 encoded, in the default shared preferences.
 */
public class PreferencesUserStorage implements UserStorage {
    private static final String TAG = "PreferencesUserStorage";
    private static final String KEY_PREFIX = "auth.user.";

    private final SharedPreferences mPreferences;

    public PreferencesUserStorage(Context context) {
        mPreferences = PreferenceManager.getDefaultSharedPreferences(context);
    }

    @Override
    public User getUser(int apiUserId) {
        // Linear scan in the iteration order of getAll. Each prefixed entry is deserialized, so
        // the cost grows with the number of stored users, and the first match is returned.
        for (String key : mPreferences.getAll().keySet()) {
            if (key.startsWith(KEY_PREFIX)) {
                User user = read(key);
                if (null != user && user.getApiUserId() == apiUserId) {
                    return user;
                }
            }
        }
        return null;
    }

    @Override
    public User getUser(String userName) {
        return read(KEY_PREFIX + userName);
    }

    @Override
    public void saveUser(User user) {
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            ObjectOutputStream out = new ObjectOutputStream(bytes);
            // The transient password field is left out by serialization, so the stored form holds
            // no plain password.
            out.writeObject(user);
            out.close();
            // Saving a user name that is already stored overwrites the earlier entry.
            mPreferences.edit()
                    .putString(KEY_PREFIX + user.getUserName(), Base64.encodeToString(bytes.toByteArray(), Base64.NO_WRAP))
                    .apply();
        } catch (IOException e) {
            DLog.e(TAG, getClass().getSimpleName() + ".saveUser() " + user.getUserName(), e);
        }
    }

    private User read(String key) {
        final String value = mPreferences.getString(key, null);
        if (null == value) {
            return null;
        }
        try (ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(Base64.decode(value, Base64.NO_WRAP)))) {
            return (User) in.readObject();
        } catch (IOException | ClassNotFoundException | ClassCastException e) {
            DLog.e(TAG, getClass().getSimpleName() + ".read() " + key, e);
            return null;
        }
    }
}
