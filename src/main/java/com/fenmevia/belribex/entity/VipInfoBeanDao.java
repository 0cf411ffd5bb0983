/*
 * Maps VipInfo objects to the VIP_INFO_BEAN table: a long _id plus two nullable text columns,
 * isVip and level. Writing binds parameters 1 to 3 from the getters, and reading builds or
 * refreshes a VipInfo from cursor columns 0 to 2. The id that SQLite assigns on insert is copied
 * back to the entity through updateKeyAfterInsert.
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
 * DAO for table "VIP_INFO_BEAN".
*/
public class VipInfoBeanDao extends org.greenrobot.greendao.AbstractDao<VipInfo, Long> {

    public static final String TABLENAME = "VIP_INFO_BEAN";

    /**
     * Properties of entity VipInfo.
     */
    public static class Properties {
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        /**
         * isVip is stored as TEXT, not as a boolean or integer, so whatever string the entity
         * holds is saved and compared as text.
         */
        public final static Property IsVip = new Property(1, String.class, "isVip", false, "IS_VIP");
        public final static Property Level = new Property(2, String.class, "level", false, "LEVEL");
    }


    public VipInfoBeanDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db) {
        String constraint = "";
        // There is no IF NOT EXISTS, so calling this on a database that already has the table
        // throws. Because _id is INTEGER PRIMARY KEY, it takes the next rowid when left NULL.
        db.execSQL("CREATE TABLE " + constraint + "\"VIP_INFO_BEAN\" (" +
                "\"_id\" INTEGER PRIMARY KEY ," + // 0: id
                "\"IS_VIP\" TEXT," + // 1: isVip
                "\"LEVEL\" TEXT);"); // 2: level
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db) {
        String sql = "DROP TABLE IF EXISTS \"VIP_INFO_BEAN\"";
        db.execSQL(sql);
    }

    protected final void bindValues(DatabaseStatement stmt, VipInfo entity) {
        // Every parameter becomes NULL first, so skipping a null field below still stores NULL for
        // it.
        stmt.clearBindings();

        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
 
        String isVip = entity.getIsVip();
        if (isVip != null) {
            stmt.bindString(2, isVip);
        }
 
        String level = entity.getLevel();
        if (level != null) {
            stmt.bindString(3, level);
        }
    }

    /**
     * Performs the same three bindings on Android's SQLiteStatement. The positions must match the
     * other overload and the column order in the CREATE TABLE.
     */
    protected final void bindValues(SQLiteStatement stmt, VipInfo entity) {
    	stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
 
        String isVip = entity.getIsVip();
        if (isVip != null) {
            stmt.bindString(2, isVip);
        }
 
        String level = entity.getLevel();
        if (level != null) {
            stmt.bindString(3, level);
        }
    }


    /** Reads the primary key from the first column. */
    @Override
    public final Long readKey(Cursor cursor, int offset) {
        return cursor.isNull(0) ? null : cursor.getLong(0);
    }    

    private static VipInfo readEntity(Cursor cursor) {
        // Constructor arguments follow the column order: id, isVip, level.
        VipInfo entity = new VipInfo( //
            cursor.isNull(0) ? null : cursor.getLong(0), // id
            cursor.isNull(1) ? null : cursor.getString(1), // isVip
            cursor.isNull(2) ? null : cursor.getString(2) // level
        );
        return entity;
    }

    /** Reads an entity from the current cursor row. */
    @Override
    public final VipInfo readEntity(Cursor cursor, int offset) {
        return readEntity(cursor);
    }
    
    /** Stores the row id assigned on insert as the entity's id. */
    @Override
    protected final Long updateKeyAfterInsert(VipInfo entity, long rowId) {
        ((VipInfo) entity).setId(rowId);
        // The returned id becomes the key the base class uses for this entity from now on.
        return rowId;
    }
    
    /** Returns the entity's id, or null for a null entity. */
    @Override
    public final Long getKey(VipInfo entity) {
        VipInfo vipInfo = (VipInfo) entity;
        if(vipInfo != null) {
            return vipInfo.getId();
        } else {
            return null;
        }
    }

    /** Tells whether the entity already has an id. */
    @Override    
    public final boolean hasKey(VipInfo entity) {
        // Returns true once the entity carries an id, whether from an insert, a load or a caller
        // setting it.
        return ((VipInfo) entity).getId() != null;
    }

    @Override
    protected final void readEntity(Cursor cursor, VipInfo entity, int offset) {
        // Refreshes an existing VipInfo in place. A NULL column clears the matching field.
        entity.setId(cursor.isNull(0) ? null : cursor.getLong(0));
        entity.setIsVip(cursor.isNull(1) ? null : cursor.getString(1));
        entity.setLevel(cursor.isNull(2) ? null : cursor.getString(2));
    }

    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }

}
