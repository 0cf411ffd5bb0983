/*
 * Maps ColorItem2 objects, each a color value with an optional time, to the COLOR_RECORD SQLite
 * table for greenDAO. The static methods manage the schema, bindValues fills insert and update
 * statements, and the readEntity methods rebuild entities from cursor rows. All of them rely on
 * one column order: id, color, time. Unlike the other DAOs here, createTable can be told to leave
 * an existing table alone.
 */
package com.fenmevia.belribex.entity;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

public class ColorRecordDao extends org.greenrobot.greendao.AbstractDao<ColorItem2, Long> {

    public static final String TABLENAME = "COLOR_RECORD";

    /**
     * Properties of entity ColorItem2.
     */
    public static class Properties {
        public final static org.greenrobot.greendao.Property Id = new org.greenrobot.greendao.Property(0, Long.class, "id", true, "_id");
        /**
         * Color is a primitive int, so it has no null state; time is a nullable Long.
         */
        public final static org.greenrobot.greendao.Property Color = new org.greenrobot.greendao.Property(1, int.class, "color", false, "COLOR");
        public final static org.greenrobot.greendao.Property Time = new org.greenrobot.greendao.Property(2, Long.class, "time", false, "TIME");
    }


    public ColorRecordDao(org.greenrobot.greendao.internal.DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(org.greenrobot.greendao.database.Database db, boolean ifNotExists) {
        // With ifNotExists true, an existing table is kept and execSQL does not throw.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        db.execSQL("CREATE TABLE " + constraint + "\"COLOR_RECORD\" (" +
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: id
                "\"COLOR\" INTEGER NOT NULL ," + // 1: color
                "\"TIME\" INTEGER);"); // 2: time
    }

    /** Drops the underlying database table. */
    public static void dropTable(org.greenrobot.greendao.database.Database db) {
        String sql = "DROP TABLE IF EXISTS \"COLOR_RECORD\"";
        db.execSQL(sql);
    }


    protected final void bindValues(SQLiteStatement stmt, ColorItem2 entity) {
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
        // Always bound because an int can't be null, which matches the NOT NULL column.
        stmt.bindLong(2, entity.getColor());
 
        // A null time is skipped and, after clearBindings, is stored as NULL.
        Long time = entity.getTime();
        if (time != null) {
            stmt.bindLong(3, time);
        }
    }

    protected final void bindValues(org.greenrobot.greendao.database.DatabaseStatement stmt, ColorItem2 entity) {
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
        stmt.bindLong(2, entity.getColor());
 
        Long time = entity.getTime();
        if (time != null) {
            stmt.bindLong(3, time);
        }
    }

    /** Reads the key from the first column. */
    @Override
    public final Long readKey(Cursor cursor, int offset) {
        return cursor.isNull(0) ? null : cursor.getLong(0);
    }    

    /** Reads a whole entity from the cursor. */
    @Override
    public final ColorItem2 readEntity(Cursor cursor, int offset) {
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
    protected final Long updateKeyAfterInsert(ColorItem2 entity, long rowId) {
        // Writing the row id back means getKey and hasKey see the key once the insert is done.
        entity.setId(rowId);
        return rowId;
    }
    
    /** Returns the entity's key, or null for a null entity. */
    @Override
    public final Long getKey(ColorItem2 entity) {
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    /** Whether the entity already has a key. */
    @Override
    public final boolean hasKey(ColorItem2 entity) {
        // Throws NullPointerException for a null entity, unlike getKey.
        return entity.getId() != null;
    }

    @Override
    protected final void readEntity(Cursor cursor, ColorItem2 entity, int offset) {
        entity.setId(cursor.isNull(0) ? null : cursor.getLong(0));
        entity.setColor(cursor.getInt(1));
        // Uses the same column order and null handling as the static reader, but applies them to
        // an existing instance.
        entity.setTime(cursor.isNull(2) ? null : cursor.getLong(2));
    }

    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }

}
