// Stand-in for xUtils 2's DbUtils (library not served here): entities kept in the platform's SQLite,
// one instance per database name and application.
// A table per class (its name with '.' as '_'), a column per field of a supported type (static and
// transient fields skipped); the @Id field, else "id", is the key, auto-increment when int or long.
package com.lidroid.xutils;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.lidroid.xutils.db.annotation.Id;
import com.lidroid.xutils.db.annotation.Unique;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.db.sqlite.WhereBuilder;
import com.lidroid.xutils.exception.DbException;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class DbUtils {
    private static final Map<String, DbUtils> instances = new HashMap<String, DbUtils>();

    private final Context context;
    private final SQLiteDatabase database;
    private final Set<Class<?>> tables = new HashSet<Class<?>>();

    private DbUtils(Context context, String dbName) {
        this.context = context.getApplicationContext();
        database = this.context.openOrCreateDatabase(dbName, Context.MODE_PRIVATE, null);
    }

    public static DbUtils create(Context context, String dbName) {
        synchronized (instances) {
            DbUtils db = instances.get(dbName);
            if (db == null || db.context != context.getApplicationContext()) {
                db = new DbUtils(context, dbName);
                instances.put(dbName, db);
            }
            return db;
        }
    }

    /**
     * The version and listener are ignored here, so onUpgrade never runs, unlike xUtils 2, which
     * calls it when the stored database version differs from dbVersion.
     */
    public static DbUtils create(Context context, String dbName, int dbVersion, DbUpgradeListener listener) {
        return create(context, dbName);
    }

    public synchronized void saveOrUpdate(Object entity) throws DbException {
        Field id = idField(entity.getClass());
        if (isAutoIncrement(id) && idValue(entity) != 0) {
            ContentValues values = values(entity, true);
            try {
                if (database.update(table(entity.getClass()), values, id.getName() + "=?",
                        new String[]{String.valueOf(idValue(entity))}) > 0) {
                    return;
                }
            } catch (RuntimeException e) {
                throw new DbException(e);
            }
        }
        if (isAutoIncrement(id) && idValue(entity) == 0) {
            saveBindingId(entity);
            return;
        }
        try {
            database.insertWithOnConflict(table(entity.getClass()), null, values(entity, true), SQLiteDatabase.CONFLICT_REPLACE);
        } catch (RuntimeException e) {
            throw new DbException(e);
        }
    }

    public synchronized void saveOrUpdateAll(List<?> entities) throws DbException {
        for (Object entity : entities) {
            saveOrUpdate(entity);
        }
    }

    public synchronized boolean saveBindingId(Object entity) throws DbException {
        Field id = idField(entity.getClass());
        try {
            long rowId = database.insertOrThrow(table(entity.getClass()), null, values(entity, !isAutoIncrement(id)));
            if (isAutoIncrement(id)) {
                if (id.getType() == long.class || id.getType() == Long.class) {
                    id.set(entity, rowId);
                } else {
                    id.set(entity, (int) rowId);
                }
            }
            return true;
        } catch (Exception e) {
            throw new DbException(e);
        }
    }

    public synchronized <T> List<T> findAll(Class<T> entityType) throws DbException {
        return query(entityType, null, null);
    }

    @SuppressWarnings("unchecked")
    public synchronized <T> List<T> findAll(Selector selector) throws DbException {
        return (List<T>) query(selector.getEntityType(), null, null);
    }

    public synchronized <T> T findById(Class<T> entityType, Object idValue) throws DbException {
        List<T> found = query(entityType, idField(entityType).getName() + "=?", new String[]{String.valueOf(idValue)});
        return found.isEmpty() ? null : found.get(0);
    }

    public synchronized void delete(Object entity) throws DbException {
        Field id = idField(entity.getClass());
        try {
            database.delete(table(entity.getClass()), id.getName() + "=?", new String[]{String.valueOf(id.get(entity))});
        } catch (Exception e) {
            throw new DbException(e);
        }
    }

    public synchronized void delete(Class<?> entityType, WhereBuilder whereBuilder) throws DbException {
        try {
            database.delete(table(entityType), whereBuilder.getClause(), whereBuilder.getArgs());
        } catch (RuntimeException e) {
            throw new DbException(e);
        }
    }

    private <T> List<T> query(Class<T> entityType, String where, String[] args) throws DbException {
        List<T> result = new ArrayList<T>();
        Cursor cursor = null;
        try {
            cursor = database.query(table(entityType), null, where, args, null, null, null);
            while (cursor.moveToNext()) {
                T entity = newInstance(entityType);
                for (Field field : columns(entityType)) {
                    int index = cursor.getColumnIndex(field.getName());
                    if (index >= 0 && !cursor.isNull(index)) {
                        field.set(entity, read(cursor, index, field.getType()));
                    }
                }
                result.add(entity);
            }
            return result;
        } catch (Exception e) {
            throw new DbException(e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    private static <T> T newInstance(Class<T> type) throws Exception {
        java.lang.reflect.Constructor<T> constructor = type.getDeclaredConstructor();
        constructor.setAccessible(true);
        return constructor.newInstance();
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    private static Object read(Cursor cursor, int index, Class<?> type) {
        if (type == int.class || type == Integer.class) return cursor.getInt(index);
        if (type == long.class || type == Long.class) return cursor.getLong(index);
        if (type == float.class || type == Float.class) return cursor.getFloat(index);
        if (type == double.class || type == Double.class) return cursor.getDouble(index);
        if (type == boolean.class || type == Boolean.class) return cursor.getInt(index) != 0;
        if (type.isEnum()) return Enum.valueOf((Class<Enum>) type, cursor.getString(index));
        return cursor.getString(index);
    }

    private String table(Class<?> entityType) throws DbException {
        String name = entityType.getName().replace('.', '_');
        if (!tables.contains(entityType)) {
            Field id = idField(entityType);
            StringBuilder sql = new StringBuilder("CREATE TABLE IF NOT EXISTS " + name + " (");
            for (Field field : columns(entityType)) {
                sql.append(field.getName()).append(' ').append(sqlType(field.getType()));
                if (field.equals(id)) {
                    sql.append(isAutoIncrement(id) ? " PRIMARY KEY AUTOINCREMENT" : " PRIMARY KEY");
                } else if (field.getAnnotation(Unique.class) != null) {
                    sql.append(" UNIQUE");
                }
                sql.append(',');
            }
            sql.setCharAt(sql.length() - 1, ')');
            try {
                database.execSQL(sql.toString());
            } catch (RuntimeException e) {
                throw new DbException(e);
            }
            tables.add(entityType);
        }
        return name;
    }

    private static String sqlType(Class<?> type) {
        if (type == int.class || type == Integer.class || type == long.class || type == Long.class
                || type == boolean.class || type == Boolean.class) return "INTEGER";
        if (type == float.class || type == Float.class || type == double.class || type == Double.class) return "REAL";
        return "TEXT";
    }

    private static List<Field> columns(Class<?> entityType) {
        List<Field> fields = new ArrayList<Field>();
        for (Class<?> c = entityType; c != null && c != Object.class; c = c.getSuperclass()) {
            for (Field field : c.getDeclaredFields()) {
                int mod = field.getModifiers();
                Class<?> t = field.getType();
                boolean supported = t.isPrimitive() || t == String.class || t.isEnum() || Number.class.isAssignableFrom(t)
                        || t == Boolean.class;
                // Fields of type char, byte, short, Character, Date or byte[] get no column in
                // this stub, whereas xUtils 2 has converters that store them.
                if (!Modifier.isStatic(mod) && !Modifier.isTransient(mod) && supported && t != char.class && t != byte.class
                        && t != short.class) {
                    field.setAccessible(true);
                    fields.add(field);
                }
            }
        }
        return fields;
    }

    private static Field idField(Class<?> entityType) throws DbException {
        Field byName = null;
        for (Field field : columns(entityType)) {
            // The @Id annotation's column attribute is ignored here, so the key column always
            // takes the field's name, while xUtils 2 uses the given column name.
            if (field.getAnnotation(Id.class) != null) {
                return field;
            }
            if (byName == null && (field.getName().equals("id") || field.getName().equals("_id"))) {
                byName = field;
            }
        }
        if (byName == null) {
            throw new DbException("no id field in " + entityType.getName());
        }
        return byName;
    }

    private static boolean isAutoIncrement(Field id) {
        Class<?> t = id.getType();
        return t == int.class || t == Integer.class || t == long.class || t == Long.class;
    }

    private static long idValue(Object entity) throws DbException {
        try {
            Object value = idField(entity.getClass()).get(entity);
            return value == null ? 0 : ((Number) value).longValue();
        } catch (IllegalAccessException e) {
            throw new DbException(e);
        }
    }

    private static ContentValues values(Object entity, boolean withId) throws DbException {
        ContentValues values = new ContentValues();
        try {
            Field id = idField(entity.getClass());
            for (Field field : columns(entity.getClass())) {
                if (field.equals(id) && !withId) {
                    continue;
                }
                Object value = field.get(entity);
                if (value == null) {
                    values.putNull(field.getName());
                } else if (value instanceof Boolean) {
                    values.put(field.getName(), (Boolean) value ? 1 : 0);
                } else if (value instanceof Number) {
                    values.put(field.getName(), value.toString());
                } else {
                    values.put(field.getName(), value instanceof Enum ? ((Enum<?>) value).name() : value.toString());
                }
            }
        } catch (IllegalAccessException e) {
            throw new DbException(e);
        }
        return values;
    }

    public interface DbUpgradeListener {
        void onUpgrade(DbUtils db, int oldVersion, int newVersion);
    }
}
