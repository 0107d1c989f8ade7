package com.elredex.togetherws.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * The app's local store: one SQLite table per stored entity class, in the app's private database
 * directory. Columns are the class's non-static, non-transient int, long and String fields,
 * found by reflection.
 *
 * Every table has an autoincrement "_id" column that keeps insertion order. A class with a field
 * named "dbid" uses "_id" as its own key and gets it written back on insert (Account, UserInfo).
 * Otherwise the field "id" or, failing that, "seqid" is a unique server key, so inserting a row
 * with the same key replaces the old one (NewsModel, MsgEntity).
 */
public class DatabaseManager {

    private static final String DB_NAME = "togetherws_store.db";
    private static final int DB_VERSION = 1;
    private static final String ROW_ID = "_id";
    private static final String LOCAL_KEY = "dbid";

    private static DatabaseManager instance;

    private final SQLiteOpenHelper helper;
    private final Set<String> createdTables = new HashSet<String>();

    private DatabaseManager(Context context) {
        helper = new SQLiteOpenHelper(context.getApplicationContext(), DB_NAME, null, DB_VERSION) {
            @Override
            public void onCreate(SQLiteDatabase db) {
                // Tables are created on first use of each class.
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            }
        };
    }

    /**
     * Called from Application.onCreate; a later call replaces the store for the new context.
     */
    public static synchronized void init(Context context) {
        if (instance != null) {
            instance.helper.close();
        }
        instance = new DatabaseManager(context);
    }

    public static synchronized DatabaseManager getInstance() {
        if (instance == null) {
            throw new IllegalStateException("DatabaseManager.init(Context) has not been called");
        }
        return instance;
    }

    /**
     * All stored rows of the class in insertion order, as a new mutable list (empty, never null).
     */
    public <T> List<T> getQueryAll(Class<T> c) {
        List<T> list = new ArrayList<T>();
        SQLiteDatabase db = table(c);
        List<Field> fields = columns(c);
        Cursor cursor = db.query(tableName(c), null, null, null, null, null, ROW_ID + " ASC");
        try {
            while (cursor.moveToNext()) {
                T obj = c.newInstance();
                for (Field f : fields) {
                    String column = LOCAL_KEY.equals(f.getName()) ? ROW_ID : f.getName();
                    int index = cursor.getColumnIndex(column);
                    if (index < 0 || cursor.isNull(index)) {
                        continue;
                    }
                    readColumn(cursor, index, f, obj);
                }
                list.add(obj);
            }
        } catch (InstantiationException | IllegalAccessException e) {
            throw new IllegalArgumentException(c.getName() + " needs a public no-arg constructor", e);
        } finally {
            cursor.close();
        }
        return list;
    }

    /**
     * Inserts the object, replacing the stored row with the same key, and writes the local key
     * back into objects that have one.
     */
    public <T> void insert(T obj) {
        SQLiteDatabase db = table(obj.getClass());
        insertRow(db, obj);
    }

    public <T> void insertAll(List<T> list) {
        if (list == null || list.isEmpty()) {
            return;
        }
        SQLiteDatabase db = table(list.get(0).getClass());
        db.beginTransaction();
        try {
            for (T obj : list) {
                insertRow(db, obj);
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    /**
     * Writes the object's fields into its stored row, found by its key.
     */
    public <T> void update(T obj) {
        Class<?> c = obj.getClass();
        SQLiteDatabase db = table(c);
        Field key = keyField(c);
        ContentValues values = toValues(obj);
        values.remove(ROW_ID);
        db.update(tableName(c), values, keyColumn(key) + "=?", new String[]{keyValue(key, obj)});
    }

    /**
     * Nothing to do: rows are written by insert and update(Object). Present because callers
     * call it with the class right after deleteList.
     */
    public void update(Class<?> c) {
    }

    /**
     * Deletes the stored rows of the given objects, found by their keys.
     */
    public <T> void deleteList(List<T> list) {
        if (list == null || list.isEmpty()) {
            return;
        }
        Class<?> c = list.get(0).getClass();
        SQLiteDatabase db = table(c);
        Field key = keyField(c);
        String where = keyColumn(key) + "=?";
        db.beginTransaction();
        try {
            for (T obj : list) {
                db.delete(tableName(c), where, new String[]{keyValue(key, obj)});
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    private void insertRow(SQLiteDatabase db, Object obj) {
        Class<?> c = obj.getClass();
        long rowId = db.insertWithOnConflict(tableName(c), null, toValues(obj),
                SQLiteDatabase.CONFLICT_REPLACE);
        Field key = keyField(c);
        if (rowId != -1 && LOCAL_KEY.equals(key.getName())) {
            try {
                key.setLong(obj, rowId);
            } catch (IllegalAccessException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    private ContentValues toValues(Object obj) {
        ContentValues values = new ContentValues();
        try {
            for (Field f : columns(obj.getClass())) {
                Object v = f.get(obj);
                if (LOCAL_KEY.equals(f.getName())) {
                    // 0 means "not stored yet": let SQLite assign the key.
                    if (((Number) v).longValue() > 0) {
                        values.put(ROW_ID, ((Number) v).longValue());
                    }
                    continue;
                }
                String name = f.getName();
                if (v == null) {
                    values.putNull(name);
                } else if (v instanceof String) {
                    values.put(name, (String) v);
                } else {
                    values.put(name, ((Number) v).longValue());
                }
            }
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
        return values;
    }

    private void readColumn(Cursor cursor, int index, Field f, Object obj) throws IllegalAccessException {
        Class<?> t = f.getType();
        if (t == String.class) {
            f.set(obj, cursor.getString(index));
        } else if (t == int.class) {
            f.setInt(obj, cursor.getInt(index));
        } else {
            f.setLong(obj, cursor.getLong(index));
        }
    }

    /**
     * Opens the database and creates the class's table when it is first used.
     */
    private synchronized SQLiteDatabase table(Class<?> c) {
        SQLiteDatabase db = helper.getWritableDatabase();
        String name = tableName(c);
        if (!createdTables.contains(name)) {
            Field key = keyField(c);
            StringBuilder sql = new StringBuilder("CREATE TABLE IF NOT EXISTS ")
                    .append(name).append(" (").append(ROW_ID).append(" INTEGER PRIMARY KEY AUTOINCREMENT");
            for (Field f : columns(c)) {
                if (LOCAL_KEY.equals(f.getName())) {
                    continue;
                }
                sql.append(", ").append(f.getName()).append(f.getType() == String.class ? " TEXT" : " INTEGER");
                if (f.equals(key)) {
                    sql.append(" UNIQUE");
                }
            }
            sql.append(')');
            db.execSQL(sql.toString());
            createdTables.add(name);
        }
        return db;
    }

    private static String tableName(Class<?> c) {
        return "t_" + c.getSimpleName();
    }

    private static boolean isColumnType(Class<?> t) {
        return t == String.class || t == int.class || t == long.class;
    }

    /**
     * The stored fields of the class and its superclasses.
     */
    private static List<Field> columns(Class<?> c) {
        List<Field> list = new ArrayList<Field>();
        for (Class<?> k = c; k != null && k != Object.class; k = k.getSuperclass()) {
            for (Field f : k.getDeclaredFields()) {
                int mod = f.getModifiers();
                if (Modifier.isStatic(mod) || Modifier.isTransient(mod) || f.isSynthetic()
                        || !isColumnType(f.getType())) {
                    continue;
                }
                f.setAccessible(true);
                list.add(f);
            }
        }
        return list;
    }

    /**
     * "dbid" (local key), else "id", else "seqid".
     */
    private static Field keyField(Class<?> c) {
        Field byId = null;
        Field bySeqid = null;
        for (Field f : columns(c)) {
            if (LOCAL_KEY.equals(f.getName())) {
                return f;
            } else if ("id".equals(f.getName())) {
                byId = f;
            } else if ("seqid".equals(f.getName())) {
                bySeqid = f;
            }
        }
        if (byId != null) {
            return byId;
        }
        if (bySeqid != null) {
            return bySeqid;
        }
        throw new IllegalArgumentException(c.getName() + " has no dbid, id or seqid field");
    }

    private static String keyColumn(Field key) {
        return LOCAL_KEY.equals(key.getName()) ? ROW_ID : key.getName();
    }

    private static String keyValue(Field key, Object obj) {
        try {
            return String.valueOf(key.get(obj));
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }
}
