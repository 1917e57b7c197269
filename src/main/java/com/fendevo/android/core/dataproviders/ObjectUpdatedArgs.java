/*
 * UpdateArgs holding one untyped object, built through with or by subclasses; get returns it as
 * given, null included.
 */
package com.fendevo.android.core.dataproviders;

/**
 * Carries one object that a detail request brought.
 */
public class ObjectUpdatedArgs implements UpdateArgs {
    private final Object mObject;

    protected ObjectUpdatedArgs(Object object) {
        mObject = object;
    }

    public static ObjectUpdatedArgs with(Object object) {
        return new ObjectUpdatedArgs(object);
    }

    public Object get() {
        return mObject;
    }
}
