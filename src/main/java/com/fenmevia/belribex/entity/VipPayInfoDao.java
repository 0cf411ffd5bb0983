/*
 * Maps VipPayInfo objects to the VIP_PAY_INFO table, storing isVip and expireDate as nullable text
 * beside a long _id. bindValues fills parameters 1 to 3 for inserts and updates, and readEntity
 * turns cursor columns 0 to 2 into a new or existing object. The rowid that SQLite assigns on
 * insert flows back into the entity through updateKeyAfterInsert, so later updates and deletes
 * find the row.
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
 * DAO for table "VIP_PAY_INFO".
*/
public class VipPayInfoDao extends org.greenrobot.greendao.AbstractDao<VipPayInfo, Long> {

    public static final String TABLENAME = "VIP_PAY_INFO";

    /**
     * Properties of entity VipPayInfo.
     */
    public static class Properties {
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property IsVip = new Property(1, String.class, "isVip", false, "IS_VIP");
        /**
         * expireDate is a TEXT column, so the string is stored as given and not parsed as a date.
         * Ordering by this column sorts it as text.
         */
        public final static Property ExpireDate = new Property(2, String.class, "expireDate", false, "EXPIRE_DATE");
    }


    public VipPayInfoDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db) {
        String constraint = "";
        // Without IF NOT EXISTS, this throws if the table already exists. Because _id is INTEGER
        // PRIMARY KEY, an unbound id lets SQLite pick the next rowid.
        db.execSQL("CREATE TABLE " + constraint + "\"VIP_PAY_INFO\" (" +
                "\"_id\" INTEGER PRIMARY KEY ," + // 0: id
                "\"IS_VIP\" TEXT," + // 1: isVip
                "\"EXPIRE_DATE\" TEXT);"); // 2: expireDate
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db) {
        String sql = "DROP TABLE IF EXISTS \"VIP_PAY_INFO\"";
        db.execSQL(sql);
    }

    protected final void bindValues(DatabaseStatement stmt, VipPayInfo entity) {
        // Resets all parameters to NULL, so a null isVip or expireDate is stored as NULL instead
        // of a value left from an earlier bind.
        stmt.clearBindings();

        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
 
        String isVip = entity.getIsVip();
        if (isVip != null) {
            stmt.bindString(2, isVip);
        }
 
        String expireDate = entity.getExpireDate();
        if (expireDate != null) {
            stmt.bindString(3, expireDate);
        }
    }

    /**
     * Android SQLiteStatement twin of the overload above. Both must bind the same values at the
     * same positions.
     */
    protected final void bindValues(SQLiteStatement stmt, VipPayInfo entity) {
    	stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
 
        String isVip = entity.getIsVip();
        if (isVip != null) {
            stmt.bindString(2, isVip);
        }
 
        String expireDate = entity.getExpireDate();
        if (expireDate != null) {
            stmt.bindString(3, expireDate);
        }
    }


    /** Reads the primary key from the first column. */
    @Override
    public final Long readKey(Cursor cursor, int offset) {
        return cursor.isNull(0) ? null : cursor.getLong(0);
    }    

    private static VipPayInfo readEntity(Cursor cursor) {
        // Each column is null-checked, so a NULL id or NULL text reads back as Java null.
        VipPayInfo entity = new VipPayInfo( //
            cursor.isNull(0) ? null : cursor.getLong(0), // id
            cursor.isNull(1) ? null : cursor.getString(1), // isVip
            cursor.isNull(2) ? null : cursor.getString(2) // expireDate
        );
        return entity;
    }

    /** Reads an entity from the current cursor row. */
    @Override
    public final VipPayInfo readEntity(Cursor cursor, int offset) {
        return readEntity(cursor);
    }
    
    /** Stores the row id assigned on insert as the entity's id. */
    @Override
    protected final Long updateKeyAfterInsert(VipPayInfo entity, long rowId) {
        ((VipPayInfo) entity).setId(rowId);
        // The base class uses the returned row id as the entity's key, for example in its identity
        // cache.
        return rowId;
    }
    
    /** Returns the entity's id, or null for a null entity. */
    @Override
    public final Long getKey(VipPayInfo entity) {
        VipPayInfo vipPayInfo = (VipPayInfo) entity;
        if(vipPayInfo != null) {
            return vipPayInfo.getId();
        } else {
            return null;
        }
    }

    /** Tells whether the entity already has an id. */
    @Override    
    public final boolean hasKey(VipPayInfo entity) {
        return ((VipPayInfo) entity).getId() != null;
    }

    @Override
    protected final void readEntity(Cursor cursor, VipPayInfo entity, int offset) {
        // Overwrites all three fields of the given object from the current row, discarding any
        // changes that were not saved.
        entity.setId(cursor.isNull(0) ? null : cursor.getLong(0));
        entity.setIsVip(cursor.isNull(1) ? null : cursor.getString(1));
        entity.setExpireDate(cursor.isNull(2) ? null : cursor.getString(2));
    }

    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }

}
