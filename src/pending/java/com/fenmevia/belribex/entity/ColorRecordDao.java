package com.fenmevia.belribex.entity;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

/**
 * DAO for table "COLOR_RECORD", mapping ColorItem2 entities. Id, color and time sit in columns 0,
 * 1 and 2.
 */
public class ColorRecordDao extends org.greenrobot.a.a_2 {

    public static final String TABLENAME = "COLOR_RECORD";

    /**
     * Properties of entity ColorItem2.
     */
    public static class Properties {
        public final static org.greenrobot.a.f Id = new org.greenrobot.a.f(0, Long.class, "id", true, "_id");
        /**
         * Color is a primitive int, so it is always written and its column is NOT NULL.
         */
        public final static org.greenrobot.a.f Color = new org.greenrobot.a.f(1, int.class, "color", false, "COLOR");
        public final static org.greenrobot.a.f Time = new org.greenrobot.a.f(2, Long.class, "time", false, "TIME");
    }


    public ColorRecordDao(org.greenrobot.a.c.a_2 config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(org.greenrobot.a.a.a_2 db, boolean ifNotExists) {
        // Passing true lets a repeated call leave an existing table in place instead of failing.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // AUTOINCREMENT stops SQLite from reusing the ids of deleted rows.
        db.ʻ("CREATE TABLE " + constraint + "\"COLOR_RECORD\" (" +
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: id
                "\"COLOR\" INTEGER NOT NULL ," + // 1: color
                "\"TIME\" INTEGER);"); // 2: time
    }

    /** Drops the underlying database table. */
    public static void dropTable(org.greenrobot.a.a.a_2 db) {
        String sql = "DROP TABLE IF EXISTS \"COLOR_RECORD\"";
        db.ʻ(sql);
    }

    /** Binds the entity's values to a platform statement. */
    @Override
    public final void ʻ(SQLiteStatement statement, Object o) {
        bindValues(statement, (ColorItem2) o);
    }

    /** Binds the entity's values to a library statement. */
    @Override
    public final void ʻ(org.greenrobot.a.a.c_2 statement, Object o) {
        bindValues(statement, (ColorItem2) o);
    }

    private static void bindValues(SQLiteStatement stmt, ColorItem2 entity) {
        // Clearing first means an absent time binds as NULL, not as the value from the previous
        // bind.
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
        // Always bound, so a color of 0 is stored as 0 and never as NULL.
        stmt.bindLong(2, entity.getColor());
 
        Long time = entity.getTime();
        if (time != null) {
            stmt.bindLong(3, time);
        }
    }

    private static void bindValues(org.greenrobot.a.a.c_2 stmt, ColorItem2 entity) {
        stmt.ʾ();
 
        Long id = entity.getId();
        if (id != null) {
            stmt.ʻ(1, id);
        }
        stmt.ʻ(2, entity.getColor());
 
        Long time = entity.getTime();
        if (time != null) {
            stmt.ʻ(3, time);
        }
    }

    /** Reads the key from the first column. */
    @Override
    public final Object ʻ(Cursor cursor) {
        return cursor.isNull(0) ? null : cursor.getLong(0);
    }    

    /** Reads a whole entity from the cursor. */
    @Override
    public final Object ʼ(Cursor cursor) {
        return readEntity(cursor);
    }

    private static ColorItem2 readEntity(Cursor cursor) {
        ColorItem2 entity = new ColorItem2(
            cursor.isNull(0) ? null : cursor.getLong(0), // id
            cursor.getInt(1), // color
            cursor.isNull(2) ? null : cursor.getLong(2) // time
        );
        return entity;
    }
    
    /** Stores the row id generated on insert as the entity's key. */
    @Override
    public final Object ʻ(Object o, long rowId) {
        ((ColorItem2) o).setId(rowId);
        return rowId;
    }
    
    /** Returns the entity's key, or null for a null entity. */
    @Override
    public final Object ʼ(Object o) {
        ColorItem2 entity = (ColorItem2) o;
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    /** Whether the entity already has a key. */
    @Override
    public final boolean ʻ(Object o) {
        return ((ColorItem2) o).getId() != null;
    }
    
}
