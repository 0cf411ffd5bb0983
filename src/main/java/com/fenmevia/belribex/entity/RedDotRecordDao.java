/*
 * Maps RedDotRecord objects to the RED_DOT_RECORD table: a pair of nullable value and key strings
 * under a long id. createTable can add IF NOT EXISTS on request, and its _id uses AUTOINCREMENT.
 * bindValues writes parameters 1 to 3 and readEntity reads cursor columns 0 to 2 in the same
 * order. updateKeyAfterInsert, getKey and hasKey handle the id that the insert assigns.
 */
package com.fenmevia.belribex.entity;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

/**
 * DAO for table "RED_DOT_RECORD".
 */
public class RedDotRecordDao extends org.greenrobot.greendao.AbstractDao<RedDotRecord, Long> {

    public static final String TABLENAME = "RED_DOT_RECORD";

    /**
     * Properties of entity RedDotRecord.
     */
    public static class Properties {
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        /**
         * KEY and VALUE are plain TEXT columns with no uniqueness constraint, so several rows may
         * share the same key.
         */
        public final static Property Value = new Property(1, String.class, "value", false, "VALUE");
        public final static Property Key = new Property(2, String.class, "key", false, "KEY");
    }


    public RedDotRecordDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /**
     * Creates the underlying database table.
     */
    public static void createTable(Database db, boolean ifNotExists) {
        // With ifNotExists true, creating over an existing table does nothing instead of throwing.
        // DaoMaster.createAllTables passes false.
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        // AUTOINCREMENT makes SQLite hand out ids larger than any it has used in this table, so
        // ids of deleted rows are never reused.
        db.execSQL("CREATE TABLE " + constraint + "\"RED_DOT_RECORD\" (" + //
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: id
                "\"VALUE\" TEXT," + // 1: value
                "\"KEY\" TEXT);"); // 2: key
    }

    /**
     * Drops the underlying database table.
     */
    public static void dropTable(Database db) {
        String sql = "DROP TABLE IF EXISTS \"RED_DOT_RECORD\"";
        db.execSQL(sql);
    }

    protected final void bindValues(DatabaseStatement stmt, RedDotRecord entity) {
        // Clearing first leaves any parameter that is not bound below as NULL, so a null value or
        // key is stored as NULL rather than keeping a value from an earlier bind.
        stmt.clearBindings();

        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }

        String value = entity.getValue();
        if (value != null) {
            stmt.bindString(2, value);
        }

        String key = entity.getKey();
        if (key != null) {
            stmt.bindString(3, key);
        }
    }

    /**
     * Mirrors the DatabaseStatement overload for Android's SQLiteStatement. Keep the bind
     * positions identical in both.
     */
    protected final void bindValues(SQLiteStatement stmt, RedDotRecord entity) {
        stmt.clearBindings();

        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }

        String value = entity.getValue();
        if (value != null) {
            stmt.bindString(2, value);
        }

        String key = entity.getKey();
        if (key != null) {
            stmt.bindString(3, key);
        }
    }

    /**
     * Binds the entity's values to the statement.
     */

    /**
     * Binds the entity's values to the statement.
     */

    /**
     * Reads the primary key from the first column.
     */
    @Override
    public final Long readKey(Cursor cursor, int offset) {
        return cursor.isNull(0) ? null : cursor.getLong(0);
    }

    private static RedDotRecord readEntity(Cursor cursor) {
        // The null check on each column turns SQL NULL into Java null. The strings come back
        // exactly as they were stored.
        RedDotRecord entity = new RedDotRecord( //
                cursor.isNull(0) ? null : cursor.getLong(0), // id
                cursor.isNull(1) ? null : cursor.getString(1), // value
                cursor.isNull(2) ? null : cursor.getString(2) // key
        );
        return entity;
    }

    /**
     * Reads an entity from the current cursor row.
     */
    @Override
    public final RedDotRecord readEntity(Cursor cursor, int offset) {
        return readEntity(cursor);
    }

    /**
     * Stores the row id assigned on insert as the entity's id.
     */
    @Override
    protected final Long updateKeyAfterInsert(RedDotRecord entity, long rowId) {
        ((RedDotRecord) entity).setId(rowId);
        // The base class uses the returned id as the key under which it tracks the newly inserted
        // record.
        return rowId;
    }

    /**
     * Returns the entity's id, or null for a null entity.
     */
    @Override
    public final Long getKey(RedDotRecord entity) {
        RedDotRecord redDotRecord = (RedDotRecord) entity;
        if (redDotRecord != null) {
            return redDotRecord.getId();
        } else {
            return null;
        }
    }

    /**
     * Tells whether the entity already has an id.
     */
    @Override
    public final boolean hasKey(RedDotRecord entity) {
        // Returns false for a new record whose id is still null, meaning one that has been neither
        // inserted nor loaded.
        return ((RedDotRecord) entity).getId() != null;
    }

    @Override
    protected final void readEntity(Cursor cursor, RedDotRecord entity, int offset) {
        // Refreshes an existing object in place from columns 0 to 2, replacing all three fields.
        entity.setId(cursor.isNull(0) ? null : cursor.getLong(0));
        entity.setValue(cursor.isNull(1) ? null : cursor.getString(1));
        entity.setKey(cursor.isNull(2) ? null : cursor.getString(2));
    }

    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }

}
