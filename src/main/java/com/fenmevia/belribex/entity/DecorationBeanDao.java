/*
 * Maps DecorationBean objects, each a row holding two required long ids, to the DECORATION_BEAN
 * SQLite table for greenDAO. Schema methods, statement binding and cursor reading share one column
 * order: id, headdressId, cardId. Unlike the other DAOs, this one keeps its DaoSession.
 * attachEntity then hands that session, and the DecorationBeanDao obtained from it, to each entity
 * it attaches.
 */
package com.fenmevia.belribex.entity;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

/** 
 * DAO for table "DECORATION_BEAN".
*/
public class DecorationBeanDao extends org.greenrobot.greendao.AbstractDao<DecorationBean, Long> {

    public static final String TABLENAME = "DECORATION_BEAN";

    /**
     * Properties of entity DecorationBean.
     */
    public static class Properties {
        public final static org.greenrobot.greendao.Property Id = new org.greenrobot.greendao.Property(0, Long.class, "id", true, "_id");
        public final static org.greenrobot.greendao.Property HeaddressId = new org.greenrobot.greendao.Property(1, long.class, "headdressId", false, "HEADDRESS_ID");
        public final static org.greenrobot.greendao.Property CardId = new org.greenrobot.greendao.Property(2, long.class, "cardId", false, "CARD_ID");
    }

    private String selectDeep;
    /**
     * Kept from the constructor for attachEntity; this copy is the one entities receive.
     */
    private DaoSession daoSession;


    public DecorationBeanDao(org.greenrobot.greendao.internal.DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
        this.daoSession = daoSession;
    }

    /** Creates the underlying database table. */
    public static void createTable(org.greenrobot.greendao.database.Database db) {
        // Without IF NOT EXISTS this throws if the table is already present. Both id columns are
        // NOT NULL, which matches the primitive long fields.
        db.execSQL("CREATE TABLE \"DECORATION_BEAN\" (" +
                "\"_id\" INTEGER PRIMARY KEY ," + // 0: id
                "\"HEADDRESS_ID\" INTEGER NOT NULL ," + // 1: headdressId
                "\"CARD_ID\" INTEGER NOT NULL );"); // 2: cardId
    }

    /** Drops the underlying database table. */
    public static void dropTable(org.greenrobot.greendao.database.Database db) {
        String sql = "DROP TABLE IF EXISTS \"DECORATION_BEAN\"";
        db.execSQL(sql);
    }


    protected final void bindValues(SQLiteStatement stmt, DecorationBean entity) {
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
        // Both longs are always bound, so a default of 0 is stored as 0, not NULL.
        stmt.bindLong(2, entity.getHeaddressId());
        stmt.bindLong(3, entity.getCardId());
    }

    protected final void bindValues(org.greenrobot.greendao.database.DatabaseStatement stmt, DecorationBean entity) {
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
        stmt.bindLong(2, entity.getHeaddressId());
        stmt.bindLong(3, entity.getCardId());
    }

    /** Reads the key from the first column. */
    @Override
    public final Long readKey(Cursor cursor, int offset) {
        // Uses column 0 whatever the offset is, so the row must start with _id.
        return cursor.isNull(0) ? null : cursor.getLong(0);
    }    

    /** Reads a whole entity from the cursor. */
    @Override
    public final DecorationBean readEntity(Cursor cursor, int offset) {
        return readEntity(cursor);
    }

    private static DecorationBean readEntity(Cursor cursor) {
        DecorationBean entity = new DecorationBean(
            cursor.isNull(0) ? null : cursor.getLong(0), // id
            cursor.getLong(1), // headdressId
            cursor.getLong(2) // cardId
        );
        return entity;
    }
    
    /** Stores the row id generated on insert as the entity's key. */
    @Override
    protected final Long updateKeyAfterInsert(DecorationBean entity, long rowId) {
        // Writes the SQLite row id into the entity and returns it as the key.
        entity.setId(rowId);
        return rowId;
    }
    
    /** Returns the entity's key, or null for a null entity. */
    @Override
    public final Long getKey(DecorationBean entity) {
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    /** Whether the entity already has a key. */
    @Override
    public final boolean hasKey(DecorationBean entity) {
        // A null entity throws NullPointerException here, while a null id returns false.
        return entity.getId() != null;
    }
    
    /** Attaches the entity to this DAO and its session. */
    
    @Override
    protected final void attachEntity(DecorationBean entity) {
        // The superclass attach runs first, and then the entity gets the session and the session's
        // DecorationBeanDao. With a null session, both fields end up null.
        super.attachEntity(entity);
        DaoSession daoSession = this.daoSession;
        entity.daoSession = daoSession;
        entity.decorationBeanDao = daoSession != null ? daoSession.getDecorationBeanDao() : null;
    }

    @Override
    protected final void readEntity(Cursor cursor, DecorationBean entity, int offset) {
        // Refreshes an existing instance from the same columns, in the same order, as the static
        // reader.
        entity.setId(cursor.isNull(0) ? null : cursor.getLong(0));
        entity.setHeaddressId(cursor.getLong(1));
        entity.setCardId(cursor.getLong(2));
    }

    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }

}
