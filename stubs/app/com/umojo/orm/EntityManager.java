package com.umojo.orm;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.umojo.orm.annotations.Column;
import com.umojo.orm.annotations.Entity;
import com.umojo.orm.annotations.Id;
import com.umojo.orm.annotations.Index;
import com.umojo.orm.core.query.Query;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Working replacement of the maker's ORM (not served), over android.database.sqlite. Entities are
 * classes annotated with Entity; their Column fields (String, Long/long, Integer/int, enums kept by
 * name) are the table's columns, the Id field its INTEGER primary key. Tables and indexes are made
 * on first use. Values always go to SQLite as parameters.
 */
public class EntityManager {

    private final SQLiteOpenHelper helper;

    private final Set<Class<?>> knownTables = new HashSet<Class<?>>();

    EntityManager(Context context, String databaseName) {
        helper = new SQLiteOpenHelper(context, databaseName, null, 1) {
            @Override
            public void onCreate(SQLiteDatabase db) {
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            }
        };
    }

    /** Inserts the entity's columns as a new row and sets its Id field to the row id. */
    public void create(Object entity) {
        Class<?> type = entity.getClass();
        long rowId = getDatabase(type).insertOrThrow(tableName(type), null, toValues(entity));
        Field idField = idField(type);
        if (idField != null) {
            setField(entity, idField, rowId);
        }
    }

    /** Writes the entity's columns to the row of its Id. */
    public void save(Object entity) {
        Class<?> type = entity.getClass();
        Field idField = idField(type);
        Object id = getField(entity, idField);
        getDatabase(type).update(tableName(type), toValues(entity),
                columnName(idField) + " = ?", new String[] {String.valueOf(id)});
    }

    public void deleteAll(Class<?> type) {
        getDatabase(type).delete(tableName(type), null, null);
    }

    void close() {
        helper.close();
    }

    public <T> Query<T> createQuery(Class<T> type) {
        return new Query<T>(this, type);
    }

    public synchronized SQLiteDatabase getDatabase(Class<?> type) {
        SQLiteDatabase db = helper.getWritableDatabase();
        if (!knownTables.contains(type)) {
            createTable(db, type);
            knownTables.add(type);
        }
        return db;
    }

    private void createTable(SQLiteDatabase db, Class<?> type) {
        StringBuilder sql = new StringBuilder("CREATE TABLE IF NOT EXISTS ").append(tableName(type)).append(" (");
        List<String> indexes = new ArrayList<String>();
        boolean first = true;
        for (Field field : columns(type)) {
            if (!first) {
                sql.append(", ");
            }
            first = false;
            sql.append(columnName(field));
            if (field.isAnnotationPresent(Id.class)) {
                sql.append(" INTEGER PRIMARY KEY AUTOINCREMENT");
            } else {
                sql.append(isInteger(field.getType()) ? " INTEGER" : " TEXT");
            }
            Index index = field.getAnnotation(Index.class);
            if (index != null) {
                indexes.add("CREATE INDEX IF NOT EXISTS " + index.name() + " ON " + tableName(type)
                        + " (" + columnName(field) + ")");
            }
        }
        db.execSQL(sql.append(")").toString());
        for (String index : indexes) {
            db.execSQL(index);
        }
    }

    public String tableName(Class<?> type) {
        return type.getAnnotation(Entity.class).table();
    }

    private List<Field> columns(Class<?> type) {
        List<Field> fields = new ArrayList<Field>();
        for (Field field : type.getDeclaredFields()) {
            if (field.isAnnotationPresent(Column.class)) {
                field.setAccessible(true);
                fields.add(field);
            }
        }
        return fields;
    }

    private Field idField(Class<?> type) {
        for (Field field : columns(type)) {
            if (field.isAnnotationPresent(Id.class)) {
                return field;
            }
        }
        return null;
    }

    private static String columnName(Field field) {
        return field.getAnnotation(Column.class).name();
    }

    private static boolean isInteger(Class<?> type) {
        return type == Long.class || type == long.class || type == Integer.class || type == int.class;
    }

    private ContentValues toValues(Object entity) {
        ContentValues values = new ContentValues();
        for (Field field : columns(entity.getClass())) {
            if (!field.isAnnotationPresent(Id.class)) {
                putValue(values, columnName(field), getField(entity, field));
            }
        }
        return values;
    }

    /** Puts one value as its column keeps it: enums by name, numbers as integers. */
    public static void putValue(ContentValues values, String column, Object value) {
        if (value == null) {
            values.putNull(column);
        } else if (value instanceof Enum) {
            values.put(column, ((Enum<?>) value).name());
        } else if (value instanceof Long || value instanceof Integer) {
            values.put(column, ((Number) value).longValue());
        } else {
            values.put(column, value.toString());
        }
    }

    /** The text a value is compared as in a WHERE clause parameter. */
    public static String toArgument(Object value) {
        return value instanceof Enum ? ((Enum<?>) value).name() : String.valueOf(value);
    }

    /** Builds an entity from the cursor's current row. */
    public <T> T fromCursor(Class<T> type, Cursor cursor) {
        try {
            T entity = type.newInstance();
            for (Field field : columns(type)) {
                int index = cursor.getColumnIndex(columnName(field));
                if (index < 0 || cursor.isNull(index)) {
                    continue;
                }
                Class<?> fieldType = field.getType();
                if (fieldType == Long.class || fieldType == long.class) {
                    field.set(entity, cursor.getLong(index));
                } else if (fieldType == Integer.class || fieldType == int.class) {
                    field.set(entity, cursor.getInt(index));
                } else if (fieldType.isEnum()) {
                    field.set(entity, enumValue(fieldType, cursor.getString(index)));
                } else {
                    field.set(entity, cursor.getString(index));
                }
            }
            return entity;
        } catch (InstantiationException e) {
            throw new IllegalStateException(e);
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    private static Object enumValue(Class<?> type, String name) {
        return Enum.valueOf((Class<? extends Enum>) type, name);
    }

    private static Object getField(Object entity, Field field) {
        try {
            return field.get(entity);
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }

    private static void setField(Object entity, Field field, long value) {
        try {
            if (field.getType() == Integer.class || field.getType() == int.class) {
                field.set(entity, (int) value);
            } else {
                field.set(entity, value);
            }
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }
}
