/*
 * Acts as a bridge object exposed to the web page's JavaScript. It carries fixed values given at
 * construction: the session token, the parent type and id, and the route. Each annotated method is
 * callable from script, and openURL lets the page ask Android to open a link outside the WebView.
 */
package com.fendevo.android.core.ui.fragment.social;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.webkit.JavascriptInterface;
import android.widget.Toast;

import com.welvodex.android.cdac.utils.DLog;
import com.fendevo.android.core.R;

public class SocialWebviewApi {
    private final Context context;
    private final String  sessionToken;
    private final String socialType;
    private final int    parentId;
    private final String socialRoute;

    public SocialWebviewApi(Context context, String sessionToken, String socialType, int parentId, String socialRoute) {
        this.context = context;
        this.sessionToken  = sessionToken;
        this.socialType    = socialType;
        this.parentId      = parentId;
        this.socialRoute   = socialRoute;
    }

    /**
     * This method is not annotated, so script cannot call it. The fragment uses it only as the
     * JavaScript name under which the bridge is registered.
     */
    public String getName() {
        return "parent";
    }

    @JavascriptInterface
    public String getOSName() {
        return "android";
    }

    @JavascriptInterface
    public String getOSVersion() {
        return Build.VERSION.RELEASE;
    }

    @JavascriptInterface
    public String getSessionToken() {
        return sessionToken;
    }

    @JavascriptInterface
    public String getParentType() {
        return socialType;
    }

    @JavascriptInterface
    public int getParentId() {
        return parentId;
    }

    @JavascriptInterface
    public int getVersion() {
        // The page can read this fixed bridge version, currently 1.
        return 1;
    }

    @JavascriptInterface
    public String getRoute() {
        return socialRoute;
    }

    @JavascriptInterface
    public void openURL(String url) {
        // Any failure while parsing or launching is logged, and a generic error toast is shown
        // instead of throwing back into the bridge call. One example is no app being able to
        // handle the URI.
        try {
            Uri uri = Uri.parse(url);
            Intent browse = new Intent(Intent.ACTION_VIEW, uri);
            context.startActivity(browse);
        }
        catch (Exception ex) {
            DLog.e(SocialWebviewFragment.TAG, getClass().getSimpleName() + ".openURL() failed to open" + url, ex);
            Toast.makeText(context, R.string.error_unknown, Toast.LENGTH_SHORT).show();
        }
    }

}
