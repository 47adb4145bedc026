// Stand-in for the ActiveAndroid ORM, which no registry serves: a row of a model's table, its
// @Column fields read and written through reflection.
package com.activeandroid;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.activeandroid.annotation.Column;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

public abstract class Model {

    private transient Long mId;

    public Long getId() {
        return mId;
    }

    /** Inserts the row, or updates the row with this Id. */
    public void save() {
        String table = Cache.getTableName(getClass());
        SQLiteDatabase db = Cache.getDatabase();
        ContentValues values = new ContentValues();
        try {
            for (Field field : getColumnFields(getClass())) {
                put(values, getColumnName(field), field.get(this));
            }
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
        if (mId != null && db.update(table, values, "Id = ?", new String[]{String.valueOf(mId)}) > 0) {
            return;
        }
        if (mId != null) {
            values.put("Id", mId);
        }
        mId = db.insertOrThrow(table, null, values);
    }

    public void delete() {
        if (mId == null) return;
        Cache.getDatabase().delete(Cache.getTableName(getClass()), "Id = ?", new String[]{String.valueOf(mId)});
        mId = null;
    }

    public void loadFromCursor(Cursor cursor) throws IllegalAccessException {
        mId = cursor.getLong(cursor.getColumnIndex("Id"));
        for (Field field : getColumnFields(getClass())) {
            int index = cursor.getColumnIndex(getColumnName(field));
            if (index < 0) continue;
            Class<?> type = field.getType();
            if (cursor.isNull(index)) {
                if (!type.isPrimitive()) field.set(this, null);
            } else if (type == String.class) {
                field.set(this, cursor.getString(index));
            } else if (type == int.class || type == Integer.class) {
                field.set(this, cursor.getInt(index));
            } else if (type == long.class || type == Long.class) {
                field.set(this, cursor.getLong(index));
            } else if (type == boolean.class || type == Boolean.class) {
                field.set(this, cursor.getInt(index) != 0);
            } else if (type == float.class || type == Float.class) {
                field.set(this, cursor.getFloat(index));
            } else if (type == double.class || type == Double.class) {
                field.set(this, cursor.getDouble(index));
            }
        }
    }

    private static void put(ContentValues values, String column, Object value) {
        if (value == null) {
            values.putNull(column);
        } else if (value instanceof Boolean) {
            values.put(column, (Boolean) value ? 1 : 0);
        } else if (value instanceof Integer || value instanceof Long) {
            values.put(column, ((Number) value).longValue());
        } else if (value instanceof Float || value instanceof Double) {
            values.put(column, ((Number) value).doubleValue());
        } else {
            values.put(column, value.toString());
        }
    }

    /** The @Column fields of the class and its superclasses up to Model, made accessible. */
    static List<Field> getColumnFields(Class<?> type) {
        List<Field> fields = new ArrayList<>();
        for (Class<?> c = type; c != null && c != Model.class; c = c.getSuperclass()) {
            for (Field field : c.getDeclaredFields()) {
                if (field.isAnnotationPresent(Column.class)) {
                    field.setAccessible(true);
                    fields.add(field);
                }
            }
        }
        return fields;
    }

    static String getColumnName(Field field) {
        return field.getAnnotation(Column.class).name();
    }
}
