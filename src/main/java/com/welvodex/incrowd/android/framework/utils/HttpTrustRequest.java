package com.welvodex.incrowd.android.framework.utils;

import com.welvodex.android.cdac.http.HttpRequest;

import java.io.IOException;

import javax.net.ssl.HttpsURLConnection;

/**
 * HttpRequest whose HTTPS connections use the platform's default trust.
 */
public class HttpTrustRequest extends HttpRequest {

    public HttpTrustRequest(String url, HttpMethod method) throws IOException {
        super(url, method);
    }

    /**
     * Sets the default SSL socket factory and host name verifier on an HTTPS connection; a plain
     * HTTP connection is left as it is.
     */
    public void ensureTrustManager() {
        if (getConnection() instanceof HttpsURLConnection) {
            HttpsURLConnection connection = (HttpsURLConnection) getConnection();
            connection.setSSLSocketFactory(HttpsURLConnection.getDefaultSSLSocketFactory());
            connection.setHostnameVerifier(HttpsURLConnection.getDefaultHostnameVerifier());
        }
    }
}
