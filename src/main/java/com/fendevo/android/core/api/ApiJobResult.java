package com.fendevo.android.core.api;

/**
 * Outcome of an API job, sent by name in the result intent.
 */
public enum ApiJobResult {
    Ok, Error
}
