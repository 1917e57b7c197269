package com.welvodex.android.cdac.managedobjectstorage;

/**
 * A stored field of an entity: the field's name, its type and whether it is part of the key.
 */
public class EntityProperty {
    public static final int FLAG_KEY = 1;

    private final String mName;
    private final Class<?> mType;
    private final boolean mKey;

    private EntityProperty(String name, Class<?> type, boolean key) {
        mName = name;
        mType = type;
        mKey = key;
    }

    public static EntityProperty buildProperty(String name, Class<?> type) {
        return buildProperty(name, type, 0);
    }

    /**
     * FLAG_KEY marks a key property.
     */
    public static EntityProperty buildProperty(String name, Class<?> type, int flags) {
        return new EntityProperty(name, type, (flags & FLAG_KEY) != 0);
    }

    /**
     * The two Object arguments are accepted for the callers' form and not used (callers pass
     * null); FLAG_KEY marks a key property.
     */
    public static EntityProperty buildProperty(String name, Class<?> type, Object unusedA, Object unusedB, int flags) {
        return buildProperty(name, type, flags);
    }

    public String getName() {
        return mName;
    }

    public Class<?> getType() {
        return mType;
    }

    public boolean isKey() {
        return mKey;
    }
}
