package com.welvodex.incrowd.android.framework.app;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.res.Resources;
import android.util.Base64;

import com.welvodex.android.cdac.utils.DLog;
import com.fendevo.android.core.R;

import java.nio.charset.Charset;

/**
 * Build and whitelabel settings, read from the app's resources by ensureValues.
 */
public class LibraryGlobals
{
    private static final String TAG = "LibraryGlobals";

    public enum Stage
    {
        DEV, TEST, PROD
    }

    public static String LIBRARY_VERSION_NAME = null;

    public boolean APP_DEBUG = false;
    public boolean AUTH_MODULES_ENABLED = false;
    public boolean AUTH_MODULE_PIN_ENABLED = false;
    public boolean AUTH_MODULE_FINGERPRINT_ENABLED = false;

    public String APP_ID = null;
    public String WHITELABEL_STRING_ID = null;
    public String APP_VERSION_NAME = null;
    public String APP_VERSION_NAME_LONG = null;
    public String APP_FLAVOR = null;
    public String API_URL = null;

    private String mClientId = null;
    private String mClientSecret = null;

    public LibraryGlobals()
    {
    }

    public void ensureValues()
    {
        Context context = LibraryApp.getCurrent();
        Resources res = context.getResources();

        LIBRARY_VERSION_NAME = res.getString(R.string.library_version_name);

        APP_DEBUG = res.getBoolean(R.bool.app_debug);
        AUTH_MODULES_ENABLED = res.getBoolean(R.bool.auth_modules_enabled);
        AUTH_MODULE_PIN_ENABLED = res.getBoolean(R.bool.auth_module_pin_enabled);
        AUTH_MODULE_FINGERPRINT_ENABLED = res.getBoolean(R.bool.auth_module_fingerprint_enabled);

        APP_ID = res.getString(R.string.app_id);
        WHITELABEL_STRING_ID = res.getString(R.string.whitelabel_string_id);
        APP_FLAVOR = res.getString(R.string.app_flavor);
        mClientId = res.getString(R.string.whitelabel_client_id);
        mClientSecret = res.getString(R.string.whitelabel_client_secret);

        APP_VERSION_NAME = LIBRARY_VERSION_NAME;
        APP_VERSION_NAME_LONG = LIBRARY_VERSION_NAME;
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            if (null != info.versionName) {
                APP_VERSION_NAME = info.versionName;
                APP_VERSION_NAME_LONG = info.versionName + " (" + info.versionCode + ")";
            }
        }
        catch (Exception e) {
            DLog.e(TAG, getClass().getSimpleName() + ".ensureValues() no package info", e);
        }

        // A system property points the app at another server, e.g. the stub server of a test run.
        API_URL = System.getProperty("incrowd.api.url", res.getString(R.string.api_url));
        if (!API_URL.endsWith("/")) {
            API_URL = API_URL + "/";
        }
    }

    /**
     * True when the flavor names the given stage; defaultValue when the flavor names no stage.
     */
    public boolean checkBuild(Stage stage, boolean defaultValue)
    {
        for (Stage s : Stage.values()) {
            if (s.name().equalsIgnoreCase(APP_FLAVOR)) {
                return s == stage;
            }
        }
        return defaultValue;
    }

    public String buildHeaderXICPClient()
    {
        return APP_ID + "/" + APP_VERSION_NAME + "/android";
    }

    public String buildBasicAuthHeaderValue()
    {
        byte[] credentials = (mClientId + ":" + mClientSecret).getBytes(Charset.forName("UTF-8"));
        return "Basic " + Base64.encodeToString(credentials, Base64.NO_WRAP);
    }

    public String getFileProvider()
    {
        return "com.fendevo.android.core.fileprovider";
    }
}
