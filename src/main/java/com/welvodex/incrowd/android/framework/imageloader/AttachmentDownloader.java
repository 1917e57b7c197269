/*
 * Turns the app's custom image URIs into authenticated HTTP downloads for Universal Image Loader.
 * getStreamFromOtherSource maps thumbnail, attachment, menu graphic and whitelabel file URIs onto
 * paths under the global API URL and passes them to getStreamFromNetwork. That path then calls
 * createConnection, which builds a GET request with trust setup, timeouts and an auth header. The
 * auth header is chosen from LibraryApp's current session when each connection is made, so logging
 * in or out changes the headers on later downloads.
 */
package com.welvodex.incrowd.android.framework.imageloader;

import android.content.Context;
import android.net.TrafficStats;
import android.text.TextUtils;

import com.welvodex.android.cdac.http.HttpRequest;
import com.welvodex.android.cdac.utils.DLog;
import com.welvodex.incrowd.android.framework.app.LibraryApp;
import com.welvodex.incrowd.android.framework.utils.HttpTrustRequest;
import com.fendevo.android.core.model.Session;
import com.nostra13.universalimageloader.core.download.BaseImageDownloader;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;

public class AttachmentDownloader extends BaseImageDownloader {

    public AttachmentDownloader(Context context) {
        super(context);
    }

    @Override
    protected InputStream getStreamFromOtherSource(String imageUri, Object extra) throws IOException {
        String cropped;
        if (IncrowdScheme.THUMBNAIL.belongsTo(imageUri)) {
            cropped = String.format("attachment/%s/binary", IncrowdScheme.THUMBNAIL.crop(imageUri));
        } else if (IncrowdScheme.ATTACHMENT.belongsTo(imageUri)) {
            cropped = String.format("attachment/%s/binary", IncrowdScheme.ATTACHMENT.crop(imageUri));
        } else if (IncrowdScheme.MENU_GRAPHIC.belongsTo(imageUri)) {
            cropped = IncrowdScheme.MENU_GRAPHIC.crop(imageUri);
        } else if (IncrowdScheme.WHITELABEL_FILE.belongsTo(imageUri)) {
            cropped = IncrowdScheme.WHITELABEL_FILE.crop(imageUri);
        } else {
            cropped = null;
        }

        if (!TextUtils.isEmpty(cropped)) {
            imageUri = LibraryApp.getGlobals().API_URL + cropped;
            return getStreamFromNetwork(imageUri, extra);
        } else {
            return super.getStreamFromOtherSource(imageUri, extra);
        }
    }

    @Override
    protected HttpURLConnection createConnection(String url, Object extra) throws IOException {
        DLog.d(ImageLoaderFactory.TAG, this.getClass().getSimpleName() + ".createConnection() " + url);
        HttpTrustRequest request = new HttpTrustRequest(url, HttpRequest.HttpMethod.GET);
        // Tags this thread's socket traffic for Android network statistics before the connection
        // is opened.
        TrafficStats.setThreadStatsTag(1234);
        request.ensureTrustManager();
        request.setConnectTimeout(connectTimeout).setReadTimeout(readTimeout)
                .requestHeader("X-ICP-Client", LibraryApp.getGlobals().buildHeaderXICPClient());
        Session currentSession = LibraryApp.getCurrent().getCurrentSession();
        // A session token authenticates the request when a session exists; otherwise basic auth
        // from the globals is sent, so a request never carries both headers.
        if (currentSession != null) {
            request.requestHeader("Session-Token", currentSession.getSessionToken());
        } else {
            request.requestHeader("Authorization", LibraryApp.getGlobals().buildBasicAuthHeaderValue());
        }
        return request.getConnection();
    }
}
