/*
 * Runtime error that carries an integer code and can be built directly or from an Intent's extras.
 * With no message, the text becomes "Error code " plus the code. A missing code extra reads as 0.
 */
package com.fendevo.android.core.app;

import android.content.Intent;

/**
 * An error with the numeric code the API or the app gave it. Code 0 means unknown.
 */
public class IncrowdException extends RuntimeException {
    public static final String EXTRA_ERROR_CODE = "incrowd.intent.extra.ERROR_CODE";
    public static final String EXTRA_ERROR_MESSAGE = "incrowd.intent.extra.ERROR_MESSAGE";

    private final int mCode;

    public IncrowdException(int code) {
        this(code, null, null);
    }

    public IncrowdException(int code, String message) {
        this(code, message, null);
    }

    public IncrowdException(int code, Throwable cause) {
        this(code, null, cause);
    }

    public IncrowdException(int code, String message, Throwable cause) {
        // A null message is replaced with text built from the code, so code 25 with no message
        // gives "Error code 25". The cause may be null.
        super(null != message ? message : "Error code " + code, cause);
        mCode = code;
    }

    public int getCode() {
        return mCode;
    }

    /**
     * Reads both EXTRA_ keys from the intent. An absent message falls back to the code text
     * through the full constructor.
     */
    public static IncrowdException fromIntent(Intent intent) {
        return new IncrowdException(intent.getIntExtra(EXTRA_ERROR_CODE, 0), intent.getStringExtra(EXTRA_ERROR_MESSAGE));
    }
}
