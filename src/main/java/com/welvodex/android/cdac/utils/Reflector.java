package com.welvodex.android.cdac.utils;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

public class Reflector {

    /**
     * Same as getGenericType(subclass, 0).
     */
    public static <T> Class<T> getGenericType(Class<?> subclass) {
        return getGenericType(subclass, 0);
    }

    /**
     * Returns the type argument at index of the nearest parameterized superclass of subclass,
     * e.g. Event for EventProcessorImpl extends ItemProcessorImpl&lt;Event, EventJson&gt; and index 0.
     * Throws IllegalArgumentException when there is no such superclass or the argument is not a
     * concrete type.
     */
    @SuppressWarnings("unchecked")
    public static <T> Class<T> getGenericType(Class<?> subclass, int index) {
        for (Class<?> type = subclass; type != null && type != Object.class; type = type.getSuperclass()) {
            Type superType = type.getGenericSuperclass();
            if (superType instanceof ParameterizedType) {
                Type argument = ((ParameterizedType) superType).getActualTypeArguments()[index];
                if (argument instanceof ParameterizedType) {
                    argument = ((ParameterizedType) argument).getRawType();
                }
                if (argument instanceof Class) {
                    return (Class<T>) argument;
                }
                throw new IllegalArgumentException(subclass + " does not fix generic type argument " + index + ": " + argument);
            }
        }
        throw new IllegalArgumentException(subclass + " has no generic superclass");
    }

    /**
     * Returns object cast to type, or null when it is not an instance of type.
     */
    public static <T> T as(Object object, Class<T> type) {
        return type.isInstance(object) ? type.cast(object) : null;
    }
}
