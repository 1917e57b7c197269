/*
 * Stores plain Java objects in SQLite and loads them back, taking each class's column layout from
 * its EntityDescription, which is built once per class and cached. Writes go through save and
 * delete. Each first makes sure the class's table exists, then builds UPDATE, INSERT or DELETE
 * statements keyed on the key properties. Reads go through a FetchRequest from fetchRequest, which
 * collects conditions, order and limit and turns each row back into a new instance. Callers can
 * group writes with beginTransaction, setTransactionSuccessful and endTransaction, which act on
 * the same writable database the other methods use.
 */
package com.welvodex.incrowd.android.framework.database;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteStatement;

import com.welvodex.android.cdac.managedobjectstorage.EntityDescription;
import com.welvodex.android.cdac.managedobjectstorage.EntityProperty;

import java.lang.reflect.Constructor;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Object store over a plain SQLite database (the password is not used for a cipher). Each entity
 * class gets a table named after its simple name, with one column per registered property; an
 * object's row is found by its key properties. Values always go to SQLite as bound arguments.
 */
public class CDICStorage {

    private final SQLiteOpenHelper mHelper;
    /**
     * Cache of class descriptions, filled lazily by describe; the concurrent map allows access
     * from several threads.
     */
    private final Map<Class<?>, EntityDescription> mDescriptions = new ConcurrentHashMap<>();
    /**
     * Classes whose table is known to exist, so ensureTable can skip the CREATE statement for
     * them.
     */
    private final Set<Class<?>> mTables = Collections.newSetFromMap(new ConcurrentHashMap<Class<?>, Boolean>());

    public CDICStorage(Context context, String dbName, int version, String password) {
        // SQLiteOpenHelper rejects versions below 1, so a version of 0, for example, is raised to
        // 1. The database is opened by the first getWritableDatabase call, not here.
        mHelper = new SQLiteOpenHelper(context, dbName, null, Math.max(1, version)) {
            @Override
            public void onCreate(SQLiteDatabase db) {
                // Tables are created on first use of each entity class.
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            }
        };
    }

    /**
     * Every operation, reads included, goes through the writable database, so all of them see the
     * same database object and its transaction state.
     */
    private SQLiteDatabase getDatabase() {
        return mHelper.getWritableDatabase();
    }

    private EntityDescription describe(Class<?> entityClass) {
        EntityDescription description = mDescriptions.get(entityClass);
        if (description == null) {
            // Built only on a cache miss; the result is reused for every later call with the same
            // class.
            description = EntityDescription.describe(entityClass);
            mDescriptions.put(entityClass, description);
        }
        return description;
    }

    /**
     * Describes the class and creates its table if needed. A table created inside a transaction is
     * checked again later, because a rollback removes it.
     */
    private EntityDescription ensureTable(Class<?> entityClass) {
        EntityDescription description = describe(entityClass);
        if (!mTables.contains(entityClass)) {
            SQLiteDatabase db = getDatabase();
            // IF NOT EXISTS makes repeating this statement harmless, but it never alters a table
            // that already exists, so a property with no column in that table gets none from here.
            StringBuilder sql = new StringBuilder("CREATE TABLE IF NOT EXISTS ").append(quote(description.getName())).append(" (");
            List<EntityProperty> properties = description.getProperties();
            for (int i = 0; i < properties.size(); i++) {
                EntityProperty property = properties.get(i);
                // Example: an entity Item with properties id (Long) and name (String) gives CREATE
                // TABLE IF NOT EXISTS "Item" ("id" INTEGER, "name" TEXT).
                sql.append(i > 0 ? ", " : "").append(quote(property.getName())).append(' ').append(columnType(property.getType()));
            }
            db.execSQL(sql.append(')').toString());
            // The class is marked as having a table only outside a transaction. Inside one, each
            // later call runs the CREATE again until a call happens with no transaction open.
            if (!db.inTransaction()) {
                mTables.add(entityClass);
            }
        }
        return description;
    }

    private static String quote(String name) {
        return '"' + name + '"';
    }

    /**
     * Only String maps to TEXT, and only Double or Float to REAL. Every other type gets INTEGER,
     * including Boolean and Date, which toSqlValue stores as Long.
     */
    private static String columnType(Class<?> type) {
        if (type == String.class) {
            return "TEXT";
        }
        if (type == Double.class || type == Float.class) {
            return "REAL";
        }
        return "INTEGER";
    }

    /**
     * Returns a new, unsaved instance of the entity class and makes sure its table exists.
     */
    public <T> T getEntityInstance(Class<T> entityClass) {
        ensureTable(entityClass);
        return newInstance(entityClass);
    }

    private static <T> T newInstance(Class<T> entityClass) {
        try {
            // Requires a no-argument constructor; setAccessible lets a private one be used too.
            // Any failure, such as a missing constructor or one that throws, is rethrown as an
            // IllegalArgumentException.
            Constructor<T> constructor = entityClass.getDeclaredConstructor();
            constructor.setAccessible(true);
            return constructor.newInstance();
        } catch (Exception e) {
            throw new IllegalArgumentException("Cannot instantiate " + entityClass.getName(), e);
        }
    }

    /**
     * These three methods pass straight to the database, so they follow its usual order: begin,
     * mark successful, then end in a finally block. Ending without the mark rolls the work back.
     */
    public void beginTransaction() {
        getDatabase().beginTransaction();
    }

    public void setTransactionSuccessful() {
        getDatabase().setTransactionSuccessful();
    }

    public void endTransaction() {
        getDatabase().endTransaction();
    }

    /**
     * Updates the row with the object's key, or inserts one when there is none. Null is ignored.
     */
    public void save(Object object) {
        if (object == null) {
            return;
        }
        EntityDescription description = ensureTable(object.getClass());
        SQLiteDatabase db = getDatabase();
        List<EntityProperty> properties = description.getProperties();
        List<EntityProperty> keys = description.getKeyProperties();

        // The UPDATE rewrites every column with the object's current values, key columns included.
        StringBuilder sql = new StringBuilder("UPDATE ").append(quote(description.getName())).append(" SET ");
        for (int i = 0; i < properties.size(); i++) {
            sql.append(i > 0 ? ", " : "").append(quote(properties.get(i).getName())).append(" = ?");
        }
        List<Object> args = new ArrayList<>();
        for (EntityProperty property : properties) {
            args.add(description.getValue(object, property));
        }
        // Key values are appended to args after the property values, so the bind positions follow
        // the order of the ? marks in the SQL text.
        sql.append(keyWhere(description, keys, object, args));
        SQLiteStatement update = db.compileStatement(sql.toString());
        try {
            bindAll(update, args);
            // A count of zero means no row has this key, so the code falls through to the insert.
            // Any count above zero ends the save; if several rows share the key, all of them were
            // updated.
            if (update.executeUpdateDelete() > 0) {
                return;
            }
        } finally {
            update.close();
        }

        StringBuilder columns = new StringBuilder();
        StringBuilder marks = new StringBuilder();
        // The update's arguments are dropped and rebuilt because the INSERT binds property values
        // only, with no key values.
        args.clear();
        for (int i = 0; i < properties.size(); i++) {
            columns.append(i > 0 ? ", " : "").append(quote(properties.get(i).getName()));
            marks.append(i > 0 ? ", ?" : "?");
            args.add(description.getValue(object, properties.get(i)));
        }
        // Example: for properties id and name this runs INSERT INTO "Item" ("id", "name") VALUES
        // (?, ?).
        SQLiteStatement insert = db.compileStatement("INSERT INTO " + quote(description.getName()) + " (" + columns + ") VALUES (" + marks + ")");
        try {
            bindAll(insert, args);
            insert.executeInsert();
        } finally {
            insert.close();
        }
    }

    /**
     * Saves each object in one transaction. A null list or null elements are ignored.
     */
    public void save(List<?> objects) {
        if (objects == null) {
            return;
        }
        // Each save uses this same database, so it runs inside this transaction. If any save
        // throws, endTransaction runs without the success mark and none of the list's rows are
        // kept.
        SQLiteDatabase db = getDatabase();
        db.beginTransaction();
        try {
            for (Object object : objects) {
                save(object);
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    /**
     * Deletes the row with the object's key. Null is ignored.
     */
    public void delete(Object object) {
        if (object == null) {
            return;
        }
        EntityDescription description = ensureTable(object.getClass());
        List<Object> args = new ArrayList<>();
        // Deletes every row whose key columns match; a null key value matches rows where that
        // column is NULL.
        String where = keyWhere(description, description.getKeyProperties(), object, args);
        SQLiteStatement delete = getDatabase().compileStatement("DELETE FROM " + quote(description.getName()) + where);
        try {
            bindAll(delete, args);
            delete.executeUpdateDelete();
        } finally {
            delete.close();
        }
    }

    /**
     * Deletes each object in one transaction. A null list or null elements are ignored.
     */
    public void delete(List<?> objects) {
        if (objects == null) {
            return;
        }
        // As in the list save, any delete that throws leaves the transaction unmarked, so none of
        // the list's deletions are kept.
        SQLiteDatabase db = getDatabase();
        db.beginTransaction();
        try {
            for (Object object : objects) {
                delete(object);
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    public void closeStorage() {
        // Closes the helper's database; a later operation reopens it through getWritableDatabase.
        mHelper.close();
    }

    public <T> FetchRequest<T> fetchRequest(Class<T> entityClass) {
        // The request reads its description through this storage's cache, so a class is described
        // only once however many requests are made.
        return new FetchRequest<>(this, entityClass);
    }

    private static String keyWhere(EntityDescription description, List<EntityProperty> keys, Object object, List<Object> args) {
        StringBuilder where = new StringBuilder(" WHERE ");
        for (int i = 0; i < keys.size(); i++) {
            EntityProperty key = keys.get(i);
            Object value = description.getValue(object, key);
            where.append(i > 0 ? " AND " : "").append(quote(key.getName()));
            // A null key is written as IS NULL with no argument, because = compared with NULL
            // never matches. Example: id=7 and group=null give WHERE "id" = ? AND "group" IS NULL
            // with args [7], so args can hold fewer values than there are keys.
            if (value == null) {
                where.append(" IS NULL");
            } else {
                where.append(" = ?");
                args.add(value);
            }
        }
        return where.toString();
    }

    /**
     * SQLite parameter indexes start at 1, hence i + 1. Each value is first converted by
     * toSqlValue and then bound by its resulting type, so a Boolean true is bound as the long 1.
     */
    private static void bindAll(SQLiteStatement statement, List<Object> args) {
        for (int i = 0; i < args.size(); i++) {
            Object value = toSqlValue(args.get(i));
            int index = i + 1;
            if (value == null) {
                statement.bindNull(index);
            } else if (value instanceof Long) {
                statement.bindLong(index, (Long) value);
            } else if (value instanceof Double) {
                statement.bindDouble(index, (Double) value);
            } else {
                statement.bindString(index, value.toString());
            }
        }
    }

    /**
     * Converts a property value to what SQLite stores: Long for whole numbers, booleans (1/0) and
     * dates (epoch millis), Double for decimals, else a String.
     */
    private static Object toSqlValue(Object value) {
        if (value instanceof Boolean) {
            return ((Boolean) value) ? 1L : 0L;
        }
        if (value instanceof Date) {
            return ((Date) value).getTime();
        }
        if (value instanceof Integer || value instanceof Long || value instanceof Short || value instanceof Byte) {
            return ((Number) value).longValue();
        }
        if (value instanceof Float || value instanceof Double) {
            return ((Number) value).doubleValue();
        }
        // Any other non-null object is stored as its toString text; null stays null so that
        // bindAll binds NULL.
        return value == null ? null : value.toString();
    }

    /**
     * Reads a column back by the property's declared type, reversing toSqlValue: a nonzero value
     * becomes true, and a long becomes a Date with those epoch millis. Any type not listed here is
     * read as a String.
     */
    private static Object readValue(Cursor cursor, int column, Class<?> type) {
        if (cursor.isNull(column)) {
            return null;
        }
        if (type == Integer.class) {
            return cursor.getInt(column);
        }
        if (type == Long.class) {
            return cursor.getLong(column);
        }
        if (type == Boolean.class) {
            return cursor.getLong(column) != 0;
        }
        if (type == Date.class) {
            return new Date(cursor.getLong(column));
        }
        if (type == Double.class) {
            return cursor.getDouble(column);
        }
        if (type == Float.class) {
            return cursor.getFloat(column);
        }
        return cursor.getString(column);
    }

    /**
     * A query on one entity class: conditions joined with AND, an optional order and limit. Column
     * names must be registered properties of the entity; values are bound as arguments.
     */
    public static class FetchRequest<T> {
        private final CDICStorage mStorage;
        private final Class<T> mEntityClass;
        private final EntityDescription mDescription;
        private final StringBuilder mWhere = new StringBuilder();
        /**
         * Arguments are kept as strings because rawQuery takes a String array; they are added in
         * the same order as their ? marks in mWhere.
         */
        private final List<String> mArgs = new ArrayList<>();
        private final StringBuilder mOrder = new StringBuilder();
        private int mLimit = -1;

        FetchRequest(CDICStorage storage, Class<T> entityClass) {
            mStorage = storage;
            mEntityClass = entityClass;
            mDescription = storage.describe(entityClass);
        }

        /**
         * The name is checked against the entity's properties before it goes into the SQL text,
         * since column names cannot be bound as arguments.
         */
        private String column(String name) {
            if (mDescription.getProperty(name) == null) {
                throw new IllegalArgumentException(mDescription.getName() + " has no property " + name);
            }
            return quote(name);
        }

        private FetchRequest<T> condition(String condition) {
            // The first condition opens the WHERE clause and each later one is joined with AND, so
            // a request cannot express OR.
            mWhere.append(mWhere.length() == 0 ? " WHERE " : " AND ").append(condition);
            return this;
        }

        private static String arg(Object value) {
            // The value is converted first, so true becomes "1" and a Date becomes its millis as
            // text. SQLite compares such text as a number against a column with INTEGER or REAL
            // affinity.
            return String.valueOf(toSqlValue(value));
        }

        /**
         * column = value, or column IS NULL when value is null.
         */
        public FetchRequest<T> where(String column, Object value) {
            if (value == null) {
                return condition(column(column) + " IS NULL");
            }
            mArgs.add(arg(value));
            return condition(column(column) + " = ?");
        }

        /**
         * column IN (values); null values are skipped, and no values match nothing.
         */
        public FetchRequest<T> whereIn(String column, Collection<?> values) {
            String name = column(column);
            StringBuilder marks = new StringBuilder();
            if (values != null) {
                for (Object value : values) {
                    if (value != null) {
                        marks.append(marks.length() > 0 ? ", ?" : "?");
                        mArgs.add(arg(value));
                    }
                }
            }
            // The constant 0 is false in SQLite, so when no non-null values were given the request
            // returns no rows.
            return condition(marks.length() == 0 ? "0" : name + " IN (" + marks + ")");
        }

        /**
         * Adds an order column; earlier calls take precedence.
         */
        public FetchRequest<T> orderBy(String column, boolean ascending) {
            // Example: orderBy("date", false) then orderBy("id", true) gives ORDER BY "date" DESC,
            // "id" ASC.
            mOrder.append(mOrder.length() == 0 ? " ORDER BY " : ", ").append(column(column)).append(ascending ? " ASC" : " DESC");
            return this;
        }

        public FetchRequest<T> limit(int limit) {
            // A negative limit, including the default of -1, leaves the query without a LIMIT
            // clause.
            mLimit = limit;
            return this;
        }

        /**
         * Runs the query; never returns null.
         */
        public List<T> fetch() {
            mStorage.ensureTable(mEntityClass);
            // Works on a copy so the LIMIT argument never enters mArgs; calling fetch again on the
            // same request binds the same arguments.
            List<String> args = new ArrayList<>(mArgs);
            String sql = "SELECT * FROM " + quote(mDescription.getName()) + mWhere + mOrder;
            if (mLimit >= 0) {
                sql += " LIMIT ?";
                args.add(String.valueOf(mLimit));
            }
            List<EntityProperty> properties = mDescription.getProperties();
            List<T> result = new ArrayList<>();
            // Because this uses the same writable database, a fetch made inside an open
            // transaction sees that transaction's uncommitted writes.
            Cursor cursor = mStorage.getDatabase().rawQuery(sql, args.toArray(new String[0]));
            try {
                int[] columns = new int[properties.size()];
                for (int i = 0; i < columns.length; i++) {
                    // Column positions are looked up once per fetch. getColumnIndexOrThrow throws
                    // an IllegalArgumentException when a property has no column in the table.
                    columns[i] = cursor.getColumnIndexOrThrow(properties.get(i).getName());
                }
                while (cursor.moveToNext()) {
                    // Each row gets a fresh instance, filled property by property through the
                    // description; a NULL column sets null.
                    T entity = newInstance(mEntityClass);
                    for (int i = 0; i < columns.length; i++) {
                        EntityProperty property = properties.get(i);
                        mDescription.setValue(entity, property, readValue(cursor, columns[i], property.getType()));
                    }
                    result.add(entity);
                }
            } finally {
                cursor.close();
            }
            return result;
        }
    }
}
