// Stand-in for xUtils 2 (com.lidroid.xutils): DbUtils, entities mapped to SQLite tables by their annotations
// (android.database.sqlite), with the two keyed finders this app's build of the library adds.
package com.lidroid.xutils;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.support.v4.util.ArrayMap;
import android.support.v4.util.LongSparseArray;
import android.util.Log;

import com.lidroid.xutils.db.annotation.Column;
import com.lidroid.xutils.db.annotation.Id;
import com.lidroid.xutils.db.annotation.NoAutoIncrement;
import com.lidroid.xutils.db.annotation.Table;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.exception.DbException;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Unlike xUtils 2, which also stores float, short, byte, char and byte[] fields among others, only
 * int, long, boolean, Date, double and String fields (and their boxed forms) are mapped. Fields of
 * any other type are silently left out of the table and are never saved or read.
 */
public class DbUtils {
    public interface DbUpgradeListener {
        void onUpgrade(DbUtils db, int oldVersion, int newVersion);
    }

    private static final Map<Class<?>, Entity> entities = new HashMap<Class<?>, Entity>();

    private final SQLiteDatabase db;
    private final Set<Class<?>> created = Collections.newSetFromMap(new ConcurrentHashMap<Class<?>, Boolean>());
    private boolean allowTransaction;
    private boolean debug;

    private DbUtils(Context context, String dbName, int version, final DbUpgradeListener listener) {
        final DbUtils self = this;
        db = new SQLiteOpenHelper(context, dbName, null, version) {
            @Override
            public void onCreate(SQLiteDatabase db) {
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
                if (listener != null) {
                    listener.onUpgrade(self, oldVersion, newVersion);
                }
            }
        }.getWritableDatabase();
    }

    /**
     * Each call builds a new helper and opens a new connection, whereas xUtils 2 keeps one cached
     * DbUtils per database name.
     */
    public static DbUtils create(Context context, String dbName, int version, DbUpgradeListener listener) {
        return new DbUtils(context, dbName, version, listener);
    }

    public DbUtils configAllowTransaction(boolean allowTransaction) {
        this.allowTransaction = allowTransaction;
        return this;
    }

    public DbUtils configDebug(boolean debug) {
        this.debug = debug;
        return this;
    }

    public void close() {
        db.close();
    }

    public <T> List<T> findAll(Class<T> entityType) throws DbException {
        return findAll(Selector.from(entityType));
    }

    @SuppressWarnings("unchecked")
    public <T> List<T> findAll(Selector selector) throws DbException {
        return (List<T>) query(selector, null, null);
    }

    public <T> ArrayMap<Long, T> findAllForArrayMap(Class<T> entityType, String keyColumn) throws DbException {
        List<Long> keys = new ArrayList<Long>();
        List<T> rows = findKeyed(entityType, keyColumn, keys);
        ArrayMap<Long, T> result = new ArrayMap<Long, T>(rows.size());
        for (int i = 0; i < rows.size(); i++) {
            result.put(keys.get(i), rows.get(i));
        }
        return result;
    }

    public <T> LongSparseArray<T> findAllForLongSparseArray(Class<T> entityType, String keyColumn) throws DbException {
        List<Long> keys = new ArrayList<Long>();
        List<T> rows = findKeyed(entityType, keyColumn, keys);
        LongSparseArray<T> result = new LongSparseArray<T>(rows.size());
        for (int i = 0; i < rows.size(); i++) {
            result.put(keys.get(i), rows.get(i));
        }
        return result;
    }

    @SuppressWarnings("unchecked")
    private <T> List<T> findKeyed(Class<T> entityType, String keyColumn, List<Long> keys) throws DbException {
        return (List<T>) query(Selector.from(entityType), keyColumn, keys);
    }

    public void saveOrUpdate(Object entity) throws DbException {
        try {
            save(entity);
        } catch (Exception e) {
            throw new DbException(e);
        }
    }

    public void saveOrUpdateAll(List<?> entities) throws DbException {
        if (entities.isEmpty()) {
            return;
        }
        try {
            table(entities.get(0).getClass());
            if (allowTransaction) {
                db.beginTransaction();
            }
            try {
                for (Object entity : entities) {
                    save(entity);
                }
                if (allowTransaction) {
                    db.setTransactionSuccessful();
                }
            } finally {
                if (allowTransaction) {
                    db.endTransaction();
                }
            }
        } catch (Exception e) {
            throw new DbException(e);
        }
    }

    public void deleteAll(Class<?> entityType) throws DbException {
        try {
            exec("DELETE FROM \"" + table(entityType).name + "\"");
        } catch (Exception e) {
            throw new DbException(e);
        }
    }

    public long count(Class<?> entityType) throws DbException {
        return count(Selector.from(entityType));
    }

    public long count(Selector selector) throws DbException {
        try {
            List<String> args = new ArrayList<String>();
            String sql = selector.toSql("COUNT(*)", table(selector.getEntityType()).name, args);
            log(sql);
            return DatabaseUtils.longForQuery(db, sql, args.toArray(new String[args.size()]));
        } catch (Exception e) {
            throw new DbException(e);
        }
    }

    private List<Object> query(Selector selector, String keyColumn, List<Long> keys) throws DbException {
        Cursor cursor = null;
        try {
            Entity entity = table(selector.getEntityType());
            List<String> args = new ArrayList<String>();
            String sql = selector.toSql("*", entity.name, args);
            log(sql);
            cursor = db.rawQuery(sql, args.toArray(new String[args.size()]));
            List<Object> rows = new ArrayList<Object>();
            int key = keyColumn == null ? -1 : cursor.getColumnIndexOrThrow(keyColumn);
            while (cursor.moveToNext()) {
                rows.add(entity.read(cursor));
                if (key >= 0) {
                    keys.add(cursor.getLong(key));
                }
            }
            return rows;
        } catch (Exception e) {
            throw new DbException(e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    private void save(Object object) throws Exception {
        Entity entity = table(object.getClass());
        ContentValues values = entity.values(object);
        if (entity.autoIncrement && ((Number) entity.id.get(object)).longValue() == 0) {
            values.remove(entity.idColumn);
            long rowId = db.insertOrThrow(entity.name, null, values);
            entity.setValue(object, entity.id, rowId);
        } else {
            db.insertWithOnConflict(entity.name, null, values, SQLiteDatabase.CONFLICT_REPLACE);
        }
        log("save " + entity.name + " " + values);
    }

    /** The entity's mapping; its table is created in this database on first use, holding no lock once it is there. */
    private Entity table(Class<?> type) {
        Entity entity;
        synchronized (entities) {
            entity = entities.get(type);
            if (entity == null) {
                entity = new Entity(type);
                entities.put(type, entity);
            }
        }
        if (!created.contains(type)) {
            synchronized (this) {
                if (!created.contains(type)) {
                    boolean exists = DatabaseUtils.longForQuery(db,
                            "SELECT COUNT(*) FROM sqlite_master WHERE type = 'table' AND name = ?", new String[]{entity.name}) > 0;
                    if (!exists) {
                        exec(entity.createSql());
                        if (entity.execAfterCreated.length() > 0) {
                            exec(entity.execAfterCreated);
                        }
                    }
                    created.add(type);
                }
            }
        }
        return entity;
    }

    private void exec(String sql) {
        log(sql);
        db.execSQL(sql);
    }

    private void log(String sql) {
        if (debug) {
            Log.d("DbUtils", sql);
        }
    }

    /** One entity class: its table and the fields stored in it. */
    private static final class Entity {
        final String name;
        final String execAfterCreated;
        final List<Field> fields = new ArrayList<Field>();
        final List<String> columns = new ArrayList<String>();
        Field id;
        String idColumn;
        boolean autoIncrement;
        final Constructor<?> constructor;

        Entity(Class<?> type) {
            Table table = type.getAnnotation(Table.class);
            name = table != null && table.name().length() > 0 ? table.name() : type.getName().replace('.', '_');
            execAfterCreated = table != null ? table.execAfterTableCreated() : "";
            for (Class<?> c = type; c != null && c != Object.class; c = c.getSuperclass()) {
                for (Field f : c.getDeclaredFields()) {
                    int m = f.getModifiers();
                    if (Modifier.isStatic(m) || Modifier.isTransient(m) || f.isSynthetic() || sqlType(f.getType()) == null) {
                        continue;
                    }
                    f.setAccessible(true);
                    Column column = f.getAnnotation(Column.class);
                    String col = column != null && column.column().length() > 0 ? column.column() : f.getName();
                    if (f.isAnnotationPresent(Id.class) || (id == null && (col.equals("id") || col.equals("_id")))) {
                        id = f;
                        idColumn = col;
                    }
                    fields.add(f);
                    columns.add(col);
                }
            }
            if (id == null) {
                throw new IllegalArgumentException(type.getName() + " has no id field");
            }
            Class<?> t = id.getType();
            autoIncrement = !id.isAnnotationPresent(NoAutoIncrement.class)
                    && (t == int.class || t == long.class || t == Integer.class || t == Long.class);
            try {
                constructor = type.getDeclaredConstructor();
                constructor.setAccessible(true);
            } catch (NoSuchMethodException e) {
                throw new IllegalArgumentException(type.getName() + " has no no-argument constructor", e);
            }
        }

        private static String sqlType(Class<?> t) {
            if (t == long.class || t == Long.class || t == int.class || t == Integer.class
                    || t == boolean.class || t == Boolean.class || Date.class.isAssignableFrom(t)) {
                return "INTEGER";
            }
            if (t == double.class || t == Double.class) {
                return "REAL";
            }
            return t == String.class ? "TEXT" : null;
        }

        String createSql() {
            StringBuilder sql = new StringBuilder("CREATE TABLE IF NOT EXISTS \"").append(name).append("\" (");
            for (int i = 0; i < fields.size(); i++) {
                Field f = fields.get(i);
                sql.append(i > 0 ? ", \"" : "\"").append(columns.get(i)).append("\" ").append(sqlType(f.getType()));
                if (f == id) {
                    sql.append(autoIncrement ? " PRIMARY KEY AUTOINCREMENT" : " PRIMARY KEY");
                }
            }
            return sql.append(')').toString();
        }

        ContentValues values(Object object) throws IllegalAccessException {
            ContentValues values = new ContentValues();
            for (int i = 0; i < fields.size(); i++) {
                Object v = fields.get(i).get(object);
                String col = columns.get(i);
                if (v == null) {
                    values.putNull(col);
                } else if (v instanceof Boolean) {
                    values.put(col, (Boolean) v ? 1 : 0);
                } else if (v instanceof Date) {
                    values.put(col, ((Date) v).getTime());
                } else if (v instanceof Double) {
                    values.put(col, (Double) v);
                } else if (v instanceof Number) {
                    values.put(col, ((Number) v).longValue());
                } else {
                    values.put(col, v.toString());
                }
            }
            return values;
        }

        Object read(Cursor cursor) throws Exception {
            Object object = constructor.newInstance();
            for (int i = 0; i < fields.size(); i++) {
                int index = cursor.getColumnIndex(columns.get(i));
                if (index < 0 || cursor.isNull(index)) {
                    continue;
                }
                Field f = fields.get(i);
                Class<?> t = f.getType();
                if (t == String.class) {
                    f.set(object, cursor.getString(index));
                } else if (t == double.class || t == Double.class) {
                    f.set(object, cursor.getDouble(index));
                } else if (t == boolean.class || t == Boolean.class) {
                    f.set(object, cursor.getLong(index) != 0);
                } else if (Date.class.isAssignableFrom(t)) {
                    f.set(object, t.getConstructor(long.class).newInstance(cursor.getLong(index)));
                } else {
                    setValue(object, f, cursor.getLong(index));
                }
            }
            return object;
        }

        void setValue(Object object, Field f, long value) throws IllegalAccessException {
            Class<?> t = f.getType();
            if (t == int.class || t == Integer.class) {
                f.set(object, (int) value);
            } else {
                f.set(object, value);
            }
        }
    }
}
