package com.welvodex.android.cdac.http;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * One HTTP request over an HttpURLConnection; setters return this for chaining.
 */
public class HttpRequest {

    public enum HttpMethod {
        GET, POST, PUT, DELETE
    }

    private final HttpURLConnection mConnection;

    public HttpRequest(String url, HttpMethod method) throws IOException {
        mConnection = (HttpURLConnection) new URL(url).openConnection();
        mConnection.setRequestMethod(method.name());
    }

    public HttpRequest setConnectTimeout(int timeout) {
        mConnection.setConnectTimeout(timeout);
        return this;
    }

    public HttpRequest setReadTimeout(int timeout) {
        mConnection.setReadTimeout(timeout);
        return this;
    }

    public HttpRequest requestHeader(String name, String value) {
        mConnection.setRequestProperty(name, value);
        return this;
    }

    public HttpURLConnection getConnection() {
        return mConnection;
    }
}
