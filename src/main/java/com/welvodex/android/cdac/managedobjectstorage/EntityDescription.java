package com.welvodex.android.cdac.managedobjectstorage;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The stored shape of an entity class: its name and the properties its registerProperties method
 * registers, each bound to the field of that name in the class or one of its superclasses.
 */
public class EntityDescription {
    private static final List<Class<?>> SUPPORTED_TYPES = Arrays.<Class<?>>asList(
            Integer.class, Long.class, Boolean.class, String.class, Date.class, Double.class, Float.class);

    private final Class<?> mEntityClass;
    private final Map<String, EntityProperty> mProperties = new LinkedHashMap<>();
    private final Map<String, Field> mFields = new LinkedHashMap<>();

    public EntityDescription(Class<?> entityClass) {
        mEntityClass = entityClass;
    }

    /**
     * Builds the description of entityClass by calling its public static
     * registerProperties(EntityDescription), which may be inherited.
     */
    public static EntityDescription describe(Class<?> entityClass) {
        EntityDescription description = new EntityDescription(entityClass);
        try {
            Method method = entityClass.getMethod("registerProperties", EntityDescription.class);
            if (!Modifier.isStatic(method.getModifiers())) {
                throw new IllegalArgumentException(entityClass.getName() + ".registerProperties is not static");
            }
            method.invoke(null, description);
        } catch (NoSuchMethodException | IllegalAccessException e) {
            throw new IllegalArgumentException(entityClass.getName() + " has no public static registerProperties(EntityDescription)", e);
        } catch (InvocationTargetException e) {
            throw new IllegalStateException(entityClass.getName() + ".registerProperties failed", e.getCause());
        }
        if (description.mProperties.isEmpty()) {
            throw new IllegalArgumentException(entityClass.getName() + " registers no properties");
        }
        return description;
    }

    /**
     * Registers a property; a later property with the same name replaces the earlier one.
     */
    public void registerProperty(EntityProperty property) {
        if (!SUPPORTED_TYPES.contains(property.getType())) {
            throw new IllegalArgumentException("Unsupported type " + property.getType() + " of property " + property.getName());
        }
        mFields.put(property.getName(), findField(property.getName()));
        mProperties.put(property.getName(), property);
    }

    private Field findField(String name) {
        for (Class<?> type = mEntityClass; type != null; type = type.getSuperclass()) {
            try {
                Field field = type.getDeclaredField(name);
                field.setAccessible(true);
                return field;
            } catch (NoSuchFieldException ignored) {
            }
        }
        throw new IllegalArgumentException(mEntityClass.getName() + " has no field " + name);
    }

    /**
     * The entity's name, which is the simple name of its class.
     */
    public String getName() {
        return mEntityClass.getSimpleName();
    }

    public List<EntityProperty> getProperties() {
        return Collections.unmodifiableList(new ArrayList<>(mProperties.values()));
    }

    public EntityProperty getProperty(String name) {
        return mProperties.get(name);
    }

    /**
     * The key properties; when none is marked as key, every property is part of the key.
     */
    public List<EntityProperty> getKeyProperties() {
        List<EntityProperty> keys = new ArrayList<>();
        for (EntityProperty property : mProperties.values()) {
            if (property.isKey()) {
                keys.add(property);
            }
        }
        return keys.isEmpty() ? getProperties() : keys;
    }

    public Object getValue(Object entity, EntityProperty property) {
        try {
            return mFields.get(property.getName()).get(entity);
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }

    public void setValue(Object entity, EntityProperty property, Object value) {
        try {
            mFields.get(property.getName()).set(entity, value);
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }
}
