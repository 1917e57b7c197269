/*
 * Registry of authentication modules keyed by each module's getKey value, with the password module
 * as the default.
 */
package com.fendevo.android.core.auth;

import java.util.HashMap;
import java.util.Map;

public class AuthFactory {
    public  static final String AUTH_KEY_BIO        = "biometrics_auth_module";
    public  static final String AUTH_KEY_PASSWORD   = "password_auth_module";
    public static  final String AUTH_KEY_PIN        = "pin_code_auth_module";

    final Map<String, AuthModule> mModules = new HashMap<>();

    public void registerModule( AuthModule module ) {
        // Registering a module whose key is already present replaces the earlier one.
        mModules.put( module.getKey(), module );
    }

    public Map<String, AuthModule> getModules() {
        // Returns a copy of the map, so callers can't add or remove entries here; the module
        // objects themselves are shared.
        return new HashMap<>( mModules );
    }

    public AuthModule getModule( String key ) {
        return mModules.get( key );
    }


    public AuthModule getDefaultModule() {
        // Returns null when no module with the password key has been registered.
        return mModules.get( AUTH_KEY_PASSWORD );
    }
}
