/*
 * Maps PollingResult objects to the POLLING_RESULT table, which holds six integer counters and an
 * owner id string under a long _id key. Writes go through bindValues, which fills statement
 * parameters 1 to 8 in column order. Reads go through readEntity, which pulls cursor columns 0 to
 * 7 into a new object or an existing one. After an insert, updateKeyAfterInsert stores the new row
 * id on the entity, and getKey and hasKey expose that id to the base class for later updates and
 * deletes.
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
 * DAO for table "POLLING_RESULT".
*/
public class PollingResultDao extends org.greenrobot.greendao.AbstractDao<PollingResult, Long> {

    public static final String TABLENAME = "POLLING_RESULT";

    /**
     * Properties of entity PollingResult.
     */
    public static class Properties {
        /**
         * Each Property's first argument is its column index, which matches the cursor index in
         * readEntity and the bind position minus one in bindValues. The last argument is the SQL
         * column name used in createTable.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property Like = new Property(1, int.class, "like", false, "LIKE");
        public final static Property Follower = new Property(2, int.class, "follower", false, "FOLLOWER");
        public final static Property Comment = new Property(3, int.class, "comment", false, "COMMENT");
        public final static Property Changeimg = new Property(4, int.class, "changeimg", false, "CHANGEIMG");
        public final static Property Mention = new Property(5, int.class, "mention", false, "MENTION");
        public final static Property Systemmsg = new Property(6, int.class, "systemmsg", false, "SYSTEMMSG");
        public final static Property OwnerId = new Property(7, String.class, "ownerId", false, "OWNER_ID");
    }


    public PollingResultDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db) {
        String constraint = "";
        // An _id declared as INTEGER PRIMARY KEY aliases SQLite's rowid, so an insert with no id
        // bound gets the next rowid. Without AUTOINCREMENT, the id of a deleted highest row can be
        // handed out again. The counter columns are NOT NULL, matching their primitive int fields,
        // which can never hold null.
        db.execSQL("CREATE TABLE " + constraint + "\"POLLING_RESULT\" (" +
                "\"_id\" INTEGER PRIMARY KEY ," + // 0: id
                "\"LIKE\" INTEGER NOT NULL ," + // 1: like
                "\"FOLLOWER\" INTEGER NOT NULL ," + // 2: follower
                "\"COMMENT\" INTEGER NOT NULL ," + // 3: comment
                "\"CHANGEIMG\" INTEGER NOT NULL ," + // 4: changeimg
                "\"MENTION\" INTEGER NOT NULL ," + // 5: mention
                "\"SYSTEMMSG\" INTEGER NOT NULL ," + // 6: systemmsg
                "\"OWNER_ID\" TEXT);"); // 7: ownerId
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db) {
        String sql = "DROP TABLE IF EXISTS \"POLLING_RESULT\"";
        db.execSQL(sql);
    }

    protected final void bindValues(DatabaseStatement stmt, PollingResult entity) {
        // Clearing first sets every parameter to NULL. A null id or ownerId therefore stays NULL
        // instead of keeping a value from an earlier bind on a reused statement.
        stmt.clearBindings();

        // A null id leaves _id unbound, so SQLite chooses the key. A set id is written as the key
        // itself.
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
        stmt.bindLong(2, entity.getLike());
        stmt.bindLong(3, entity.getFollower());
        stmt.bindLong(4, entity.getComment());
        stmt.bindLong(5, entity.getChangeimg());
        stmt.bindLong(6, entity.getMention());
        stmt.bindLong(7, entity.getSystemmsg());
 
        String ownerId = entity.getOwnerId();
        if (ownerId != null) {
            stmt.bindString(8, ownerId);
        }
    }

    /**
     * Performs the same bindings as the DatabaseStatement overload, but on Android's
     * SQLiteStatement. Both overloads must change together when columns change.
     */
    protected final void bindValues(SQLiteStatement stmt, PollingResult entity) {
    	stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
        stmt.bindLong(2, entity.getLike());
        stmt.bindLong(3, entity.getFollower());
        stmt.bindLong(4, entity.getComment());
        stmt.bindLong(5, entity.getChangeimg());
        stmt.bindLong(6, entity.getMention());
        stmt.bindLong(7, entity.getSystemmsg());
 
        String ownerId = entity.getOwnerId();
        if (ownerId != null) {
            stmt.bindString(8, ownerId);
        }
    }


    /** Reads the primary key from the first column. */
    @Override
    public final Long readKey(Cursor cursor, int offset) {
        return cursor.isNull(0) ? null : cursor.getLong(0);
    }    

    private static PollingResult readEntity(Cursor cursor) {
        // Arguments follow the PollingResult constructor order, id first and ownerId last. The
        // counters use getInt without a null check because their columns are NOT NULL.
        PollingResult entity = new PollingResult( //
            cursor.isNull(0) ? null : cursor.getLong(0), // id
            cursor.getInt(1), // like
            cursor.getInt(2), // follower
            cursor.getInt(3), // comment
            cursor.getInt(4), // changeimg
            cursor.getInt(5), // mention
            cursor.getInt(6), // systemmsg
            cursor.isNull(7) ? null : cursor.getString(7) // ownerId
        );
        return entity;
    }

    /** Reads an entity from the current cursor row. */
    @Override
    public final PollingResult readEntity(Cursor cursor, int offset) {
        return readEntity(cursor);
    }
    
    /** Stores the row id assigned on insert as the entity's id. */
    @Override
    protected final Long updateKeyAfterInsert(PollingResult entity, long rowId) {
        ((PollingResult) entity).setId(rowId);
        // The base class uses the returned value as the entity's key from now on, for example in
        // its identity cache.
        return rowId;
    }
    
    /** Returns the entity's id, or null for a null entity. */
    @Override
    public final Long getKey(PollingResult entity) {
        PollingResult pollingResult = (PollingResult) entity;
        if(pollingResult != null) {
            return pollingResult.getId();
        } else {
            return null;
        }
    }

    /** Tells whether the entity already has an id. */
    @Override    
    public final boolean hasKey(PollingResult entity) {
        return ((PollingResult) entity).getId() != null;
    }

    @Override
    protected final void readEntity(Cursor cursor, PollingResult entity, int offset) {
        // Overwrites every field of an existing entity from the current row, so a refreshed object
        // loses any changes that were not saved.
        entity.setId(cursor.isNull(0) ? null : cursor.getLong(0));
        entity.setLike(cursor.getInt(1));
        entity.setFollower(cursor.getInt(2));
        entity.setComment(cursor.getInt(3));
        entity.setChangeimg(cursor.getInt(4));
        entity.setMention(cursor.getInt(5));
        entity.setSystemmsg(cursor.getInt(6));
        entity.setOwnerId(cursor.isNull(7) ? null : cursor.getString(7));
    }

    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }

}
