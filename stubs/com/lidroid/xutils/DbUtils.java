/*
 * Stand-in for xUtils 2, which no registry here serves: keeps entities in Android's own
 * SQLiteDatabase, a table for each class named after it, a column for each field, "id" the key.
 */
package com.lidroid.xutils;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.lidroid.xutils.exception.DbException;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class DbUtils {
    private final SQLiteDatabase db;
    private final Set<Class<?>> tables = new HashSet<Class<?>>();

    private DbUtils(SQLiteDatabase db) {
        this.db = db;
    }

    /**
     * Each call opens a new instance, while xUtils 2 keeps one instance per database name and
     * returns that one again.
     */
    public static DbUtils create(Context context, String dbName) {
        return new DbUtils(context.openOrCreateDatabase(dbName, Context.MODE_PRIVATE, null));
    }

    /** Inserts the entity and sets its id, or replaces the row of the id it has. */
    public synchronized void saveOrUpdate(Object entity) throws DbException {
        try {
            ContentValues values = new ContentValues();
            Field idField = null;
            for (Field field : columns(entity.getClass())) {
                Object value = field.get(entity);
                if (field.getName().equals("id")) {
                    idField = field;
                    if (((Number) value).intValue() == 0) {
                        continue;
                    }
                }
                values.put(field.getName(), value == null ? null : value.toString());
            }
            long id = db.insertWithOnConflict(entity.getClass().getSimpleName(), null, values,
                    SQLiteDatabase.CONFLICT_REPLACE);
            if (id == -1) {
                throw new DbException(new IllegalStateException("not saved: " + values));
            }
            idField.set(entity, (int) id);
        } catch (ReflectiveOperationException | RuntimeException e) {
            throw new DbException(e);
        }
    }

    /** The newest row whose column equals value, or null; no row equals null. */
    public synchronized <T> T findLatest(Class<T> type, String column, Object value) throws DbException {
        if (value == null) {
            return null;
        }
        try {
            List<Field> fields = columns(type);
            Cursor cursor = db.rawQuery("SELECT * FROM " + type.getSimpleName() + " WHERE " + column
                    + " = ? ORDER BY id DESC LIMIT 1", new String[]{value.toString()});
            try {
                if (!cursor.moveToFirst()) {
                    return null;
                }
                T entity = type.newInstance();
                for (Field field : fields) {
                    int index = cursor.getColumnIndexOrThrow(field.getName());
                    if (field.getType() == int.class) {
                        field.setInt(entity, cursor.getInt(index));
                    } else {
                        field.set(entity, cursor.getString(index));
                    }
                }
                return entity;
            } finally {
                cursor.close();
            }
        } catch (ReflectiveOperationException | RuntimeException e) {
            throw new DbException(e);
        }
    }

    /** The stored fields of the class; its table is made on first use. */
    private List<Field> columns(Class<?> type) {
        List<Field> fields = new ArrayList<Field>();
        for (Field field : type.getDeclaredFields()) {
            if (!Modifier.isStatic(field.getModifiers())) {
                field.setAccessible(true);
                fields.add(field);
            }
        }
        if (tables.add(type)) {
            // Tables are named by the class's simple name, while xUtils 2 without a @Table
            // annotation uses the full class name with dots turned into underscores.
            StringBuilder sql = new StringBuilder("CREATE TABLE IF NOT EXISTS " + type.getSimpleName()
                    + " (id INTEGER PRIMARY KEY AUTOINCREMENT");
            for (Field field : fields) {
                if (!field.getName().equals("id")) {
                    sql.append(", ").append(field.getName()).append(field.getType() == int.class ? " INTEGER" : " TEXT");
                }
            }
            db.execSQL(sql.append(')').toString());
        }
        return fields;
    }
}
