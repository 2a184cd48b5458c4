package com.umojo.orm.core.query;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.umojo.orm.EntityManager;

import java.util.ArrayList;
import java.util.List;

/**
 * Working replacement of the maker's ORM query (not served): a chain of where / and / or on columns
 * with isEqualTo values, run as SQL with the values as parameters.
 */
public class Query<T> {

    private final EntityManager entityManager;

    private final Class<T> type;

    private final StringBuilder selection = new StringBuilder();

    private final List<String> arguments = new ArrayList<String>();

    private String pendingColumn;

    private String orderBy;

    private String limit;

    public Query(EntityManager entityManager, Class<T> type) {
        this.entityManager = entityManager;
        this.type = type;
    }

    public Query<T> where(String column) {
        pendingColumn = column;
        return this;
    }

    public Query<T> and(String column) {
        selection.append(" AND ");
        return where(column);
    }

    public Query<T> or(String column) {
        selection.append(" OR ");
        return where(column);
    }

    public Query<T> isEqualTo(Object value) {
        if (value == null) {
            selection.append(pendingColumn).append(" IS NULL");
        } else {
            selection.append(pendingColumn).append(" = ?");
            arguments.add(EntityManager.toArgument(value));
        }
        return this;
    }

    public Query<T> orderBy(String column, String direction) {
        orderBy = column + ("DESC".equalsIgnoreCase(direction) ? " DESC" : " ASC");
        return this;
    }

    public Query<T> limit(int count) {
        limit = String.valueOf(count);
        return this;
    }

    public List<T> load() {
        List<T> result = new ArrayList<T>();
        Cursor cursor = database().query(entityManager.tableName(type), null, selection(), arguments(),
                null, null, orderBy, limit);
        try {
            while (cursor.moveToNext()) {
                result.add(entityManager.fromCursor(type, cursor));
            }
        } finally {
            cursor.close();
        }
        return result;
    }

    /** The first entity selected, or null. */
    public T loadSingle() {
        String oldLimit = limit;
        limit = "1";
        List<T> result = load();
        limit = oldLimit;
        return result.isEmpty() ? null : result.get(0);
    }

    public long loadCount() {
        Cursor cursor = database().query(entityManager.tableName(type), new String[] {"COUNT(*)"},
                selection(), arguments(), null, null, null);
        try {
            return cursor.moveToFirst() ? cursor.getLong(0) : 0;
        } finally {
            cursor.close();
        }
    }

    /** Sets the given columns of every selected row: update("COL1", value1, "COL2", value2, ...). */
    public int update(Object... columnsAndValues) {
        ContentValues values = new ContentValues();
        for (int i = 0; i + 1 < columnsAndValues.length; i += 2) {
            EntityManager.putValue(values, (String) columnsAndValues[i], columnsAndValues[i + 1]);
        }
        return database().update(entityManager.tableName(type), values, selection(), arguments());
    }

    public int delete() {
        return database().delete(entityManager.tableName(type), selection(), arguments());
    }

    private SQLiteDatabase database() {
        return entityManager.getDatabase(type);
    }

    private String selection() {
        return selection.length() == 0 ? null : selection.toString();
    }

    private String[] arguments() {
        return arguments.isEmpty() ? null : arguments.toArray(new String[arguments.size()]);
    }
}
