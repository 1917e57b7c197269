/*
 * Base of the API jobs here: performJob builds the URL from getPath and getOptions, sends one HTTP
 * request with client and auth headers, and turns the answer into a result intent. Subclasses fill
 * hooks used in this order: getOptions, getPath, getMethod, getSessionToken or getAuthorization,
 * getBody, then on success handleStream, which by default parses JSON with getTypeReference and
 * calls handleResponse. Any Exception, status of 400 or more or parse failure becomes an error
 * intent, and a 401 on a session request is also broadcast on SESSION_UNAUTHORIZED_CALLBACK.
 */
package com.fendevo.android.core.api;

import android.content.Intent;
import android.text.TextUtils;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.JsonNode;
import com.fendevo.android.core.app.IncrowdException;
import com.fendevo.android.core.model.Session;
import com.welvodex.android.cdac.http.HttpRequest;
import com.welvodex.android.cdac.service.ServiceJob;
import com.welvodex.android.cdac.utils.DLog;
import com.welvodex.incrowd.android.framework.app.LibraryApp;
import com.welvodex.incrowd.android.framework.services.api.APIServiceHelper;
import com.welvodex.incrowd.android.framework.utils.JsonParseUtils;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;

/**
 * Sends one request to the API and hands the parsed JSON answer to handleResponse. Any failure ends
 * in an error result intent carrying the IncrowdException code.
 */
public abstract class JsonApiJob2<T> extends ServiceJob {
    public static final String TAG = "JsonApiJob2";
    /**
     * Broadcast action for a 401 received while a session token was sent, apart from the job's own
     * result.
     */
    public static final String SESSION_UNAUTHORIZED_CALLBACK = "api.servicejobs.SESSION_UNAUTHORIZED_CALLBACK";

    public static final String EXTRA_MENU_TYPE = "incrowd.api.extra.MENU_TYPE";
    public static final String EXTRA_MENU_ID = "incrowd.api.extra.MENU_ID";
    public static final String EXTRA_ITEM_ID = "incrowd.api.extra.ITEM_ID";

    /**
     * Milliseconds, applied to both connecting and reading, so a stalled server fails the job
     * after 30 seconds in either phase.
     */
    private static final int TIMEOUT = 30000;

    public JsonApiJob2(ServiceJob.ServiceJobManager manager, int startId, Intent jobIntent) {
        super(manager, startId, jobIntent);
    }

    protected abstract String getPath();

    protected abstract TypeReference<T> getTypeReference();

    protected abstract Intent handleResponse(T response) throws Exception;

    /**
     * Null or empty means no query string; any other value is appended after '?' as given, with no
     * encoding here.
     */
    protected String getOptions() {
        return null;
    }

    protected HttpRequest.HttpMethod getMethod() {
        return HttpRequest.HttpMethod.GET;
    }

    /**
     * A non-null body switches the request to output mode and adds a JSON Content-Type header.
     */
    protected byte[] getBody() throws Exception {
        return null;
    }

    /**
     * The token sent as Session-Token; without one the request carries getAuthorization() instead.
     */
    protected String getSessionToken() {
        Session session = LibraryApp.getCurrent().getCurrentSession();
        // A missing or invalid session gives null, which makes performJob send getAuthorization()
        // instead.
        return (session != null && session.isValid()) ? session.getSessionToken() : null;
    }

    protected String getAuthorization() {
        return LibraryApp.getGlobals().buildBasicAuthHeaderValue();
    }

    protected String getMenuType() {
        return getJobIntent().getStringExtra(EXTRA_MENU_TYPE);
    }

    /**
     * -1 when the extra is absent; subclasses put the value straight into paths.
     */
    protected int getMenuId() {
        return getJobIntent().getIntExtra(EXTRA_MENU_ID, -1);
    }

    protected int getItemId() {
        return getJobIntent().getIntExtra(EXTRA_ITEM_ID, -1);
    }

    /**
     * Success intent built from the job intent; subclasses may add extras, as LinkResolveUrlJob
     * does.
     */
    protected Intent createResultIntent() {
        return APIServiceHelper.createResultIntent(getJobIntent(), ApiJobResult.Ok);
    }

    /**
     * Default path parses the whole stream as JSON into T; jobs that want raw bytes override this
     * and stub the JSON hooks. contentLength is -1 when the server sends no length.
     */
    protected Intent handleStream(InputStream stream, long contentLength) throws Exception {
        return handleResponse(JsonParseUtils.getSharedObjectMapper().<T>readValue(stream, getTypeReference()));
    }

    /**
     * Goes to in-process receivers only; progress and unauthorized notices use this, while the
     * returned intent carries the job's own result.
     */
    protected void broadcast(Intent intent) {
        LocalBroadcastManager.getInstance(getContext()).sendBroadcast(intent);
    }

    @Override
    public Intent performJob() {
        HttpURLConnection connection = null;
        try {
            String options = getOptions();
            // Example: path menu/4/item with options lastItemId=57 is appended to API_URL as
            // menu/4/item?lastItemId=57; the path is concatenated directly, so any separator has
            // to come from API_URL.
            String url = LibraryApp.getGlobals().API_URL + getPath() + (TextUtils.isEmpty(options) ? "" : "?" + options);
            DLog.d(TAG, getClass().getSimpleName() + ".performJob() " + getMethod() + " " + url);
            HttpRequest request = new HttpRequest(url, getMethod());
            request.setConnectTimeout(TIMEOUT).setReadTimeout(TIMEOUT)
                    .requestHeader("X-ICP-Client", LibraryApp.getGlobals().buildHeaderXICPClient());
            // A session token replaces Authorization; the two headers are never sent together.
            String token = getSessionToken();
            if (token != null) {
                request.requestHeader("Session-Token", token);
            } else {
                request.requestHeader("Authorization", getAuthorization());
            }
            byte[] body = getBody();
            if (body != null) {
                request.requestHeader("Content-Type", "application/json; charset=utf-8");
            }
            connection = request.getConnection();
            if (body != null) {
                // Only requests with a body open the output stream, so a POST or DELETE without
                // one sends no body.
                connection.setDoOutput(true);
                OutputStream out = connection.getOutputStream();
                out.write(body);
                out.close();
            }
            // Blocks until the status arrives or a timeout throws, which the catch turns into code
            // 10.
            int status = connection.getResponseCode();
            if (status >= 400) {
                IncrowdException error = readError(connection.getErrorStream(), status);
                // Only a 401 on a request that carried a session token is broadcast, so a rejected
                // Basic request does not trigger it; the job still returns its own error intent
                // below.
                if (status == HttpURLConnection.HTTP_UNAUTHORIZED && token != null) {
                    broadcast(APIServiceHelper.createErrorIntent(getJobIntent(), error).setAction(SESSION_UNAUTHORIZED_CALLBACK));
                }
                return APIServiceHelper.createErrorIntent(getJobIntent(), error);
            }
            // The input stream is closed right after handleStream returns or throws, so a handler
            // must finish reading it before returning.
            InputStream in = connection.getInputStream();
            try {
                return handleStream(in, connection.getContentLengthLong());
            } finally {
                in.close();
            }
        } catch (Exception e) {
            DLog.e(TAG, getClass().getSimpleName() + ".performJob()", e);
            // An IncrowdException from a hook keeps its own code; anything else, such as parse
            // errors or missing extras, is wrapped with code 10.
            return APIServiceHelper.createErrorIntent(getJobIntent(), e instanceof IncrowdException ? (IncrowdException) e : new IncrowdException(10, e));
        } finally {
            // Runs on every return path, after the input stream was closed, and releases the
            // connection.
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    /**
     * Reads {"error":{"code":N,"message":"..."}}; an answer without it gives code 10.
     */
    private IncrowdException readError(InputStream stream, int status) {
        try {
            // Any failure reading or parsing the error body is caught and falls through to the
            // generic error below.
            JsonNode error = JsonParseUtils.getSharedObjectMapper().readTree(stream).get("error");
            if (error != null && error.has("code")) {
                // Example: {"error":{"code":42,"message":"x"}} gives code 42 and message x; an
                // error object without a code is ignored.
                return new IncrowdException(error.get("code").asInt(), error.path("message").asText(null));
            }
        } catch (Exception e) {
            DLog.w(TAG, getClass().getSimpleName() + ".readError() " + e);
        } finally {
            if (stream != null) {
                try {
                    stream.close();
                } catch (Exception ignored) {
                }
            }
        }
        // Used when the body has no error code or could not be read, with the status in the
        // message, e.g. "HTTP 503".
        return new IncrowdException(10, "HTTP " + status);
    }
}
