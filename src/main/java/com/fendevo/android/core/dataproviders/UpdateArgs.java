package com.fendevo.android.core.dataproviders;

/**
 * Describes what changed in an update; the nested types of the providers extend it.
 */
public interface UpdateArgs {
    UpdateArgs EMPTY = new UpdateArgs() {
    };
}
