// Stand-in for the ActiveAndroid ORM, which no registry serves: the table, conditions and order of
// a Select or Delete, run on the app's database with the arguments bound.
package com.activeandroid.query;

import android.database.Cursor;

import com.activeandroid.Cache;
import com.activeandroid.Model;

import java.lang.reflect.Constructor;
import java.util.ArrayList;
import java.util.List;

public final class From {

    private final Class<? extends Model> mType;
    private final boolean mDelete;
    private final StringBuilder mWhere = new StringBuilder();
    private final List<String> mArgs = new ArrayList<>();
    private String mOrderBy;

    From(Class<? extends Model> type, boolean delete) {
        mType = type;
        mDelete = delete;
    }

    public From where(String clause) {
        if (mWhere.length() > 0) mWhere.append(" AND ");
        mWhere.append('(').append(clause).append(')');
        return this;
    }

    public From where(String clause, Object... args) {
        where(clause);
        for (Object arg : args) {
            mArgs.add(arg instanceof Boolean ? ((Boolean) arg ? "1" : "0") : String.valueOf(arg));
        }
        return this;
    }

    public From orderBy(String orderBy) {
        mOrderBy = orderBy;
        return this;
    }

    /** The matching rows as models; a Delete removes them instead and gives an empty list. */
    @SuppressWarnings("unchecked")
    public <T extends Model> List<T> execute() {
        String table = Cache.getTableName(mType);
        List<T> result = new ArrayList<>();
        if (mDelete) {
            Cache.getDatabase().delete(table, mWhere.length() > 0 ? mWhere.toString() : null, args());
            return result;
        }
        Cursor cursor = query("SELECT * FROM " + table);
        try {
            Constructor<? extends Model> constructor = mType.getDeclaredConstructor();
            constructor.setAccessible(true);
            while (cursor.moveToNext()) {
                T model = (T) constructor.newInstance();
                model.loadFromCursor(cursor);
                result.add(model);
            }
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        } finally {
            cursor.close();
        }
        return result;
    }

    public <T extends Model> T executeSingle() {
        List<T> result = execute();
        return result.isEmpty() ? null : result.get(0);
    }

    public int count() {
        Cursor cursor = query("SELECT COUNT(*) FROM " + Cache.getTableName(mType));
        try {
            return cursor.moveToFirst() ? cursor.getInt(0) : 0;
        } finally {
            cursor.close();
        }
    }

    private Cursor query(String select) {
        StringBuilder sql = new StringBuilder(select);
        if (mWhere.length() > 0) sql.append(" WHERE ").append(mWhere);
        if (mOrderBy != null) sql.append(" ORDER BY ").append(mOrderBy);
        return Cache.getDatabase().rawQuery(sql.toString(), args());
    }

    private String[] args() {
        return mArgs.toArray(new String[0]);
    }
}
