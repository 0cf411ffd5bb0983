package com.fenmevia.belribex.entity;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

/** 
 * DAO for table "DECORATION_BEAN".
*/
public class DecorationBeanDao extends org.greenrobot.a.a_2 {

    public static final String TABLENAME = "DECORATION_BEAN";

    /**
     * Properties of entity DecorationBean.
     */
    public static class Properties {
        public final static org.greenrobot.a.f Id = new org.greenrobot.a.f(0, Long.class, "id", true, "_id");
        /**
         * HeaddressId and cardId are primitive longs, so both columns are NOT NULL and always
         * bound. A value of 0 is stored as 0.
         */
        public final static org.greenrobot.a.f HeaddressId = new org.greenrobot.a.f(1, long.class, "headdressId", false, "HEADDRESS_ID");
        public final static org.greenrobot.a.f CardId = new org.greenrobot.a.f(2, long.class, "cardId", false, "CARD_ID");
    }

    private String selectDeep;
    private DaoSession daoSession;


    public DecorationBeanDao(org.greenrobot.a.c.a_2 config, DaoSession daoSession) {
        super(config, daoSession);
        // Kept so attachEntity can pass the session on to each attached entity.
        this.daoSession = daoSession;
    }

    /** Creates the underlying database table. */
    public static void createTable(org.greenrobot.a.a.a_2 db) {
        // There is no IF NOT EXISTS, so calling this on an existing table fails.
        db.ʻ("CREATE TABLE \"DECORATION_BEAN\" (" +
                "\"_id\" INTEGER PRIMARY KEY ," + // 0: id
                "\"HEADDRESS_ID\" INTEGER NOT NULL ," + // 1: headdressId
                "\"CARD_ID\" INTEGER NOT NULL );"); // 2: cardId
    }

    /** Drops the underlying database table. */
    public static void dropTable(org.greenrobot.a.a.a_2 db) {
        String sql = "DROP TABLE IF EXISTS \"DECORATION_BEAN\"";
        db.ʻ(sql);
    }

    /** Binds the entity's values to a platform statement. */
    @Override
    public final void ʻ(SQLiteStatement statement, Object o) {
        bindValues(statement, (DecorationBean) o);
    }

    /** Binds the entity's values to a library statement. */
    @Override
    public final void ʻ(org.greenrobot.a.a.c_2 statement, Object o) {
        bindValues(statement, (DecorationBean) o);
    }

    private static void bindValues(SQLiteStatement stmt, DecorationBean entity) {
        // Clearing first means a null id binds as NULL, not as the previous entity's id.
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
        // No null checks are needed here, because the primitive getters always return a value.
        stmt.bindLong(2, entity.getHeaddressId());
        stmt.bindLong(3, entity.getCardId());
    }

    private static void bindValues(org.greenrobot.a.a.c_2 stmt, DecorationBean entity) {
        stmt.ʾ();
 
        Long id = entity.getId();
        if (id != null) {
            stmt.ʻ(1, id);
        }
        stmt.ʻ(2, entity.getHeaddressId());
        stmt.ʻ(3, entity.getCardId());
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
    public final Object ʻ(Object o, long rowId) {
        ((DecorationBean) o).setId(rowId);
        return rowId;
    }
    
    /** Returns the entity's key, or null for a null entity. */
    @Override
    public final Object ʼ(Object o) {
        DecorationBean entity = (DecorationBean) o;
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    /** Whether the entity already has a key. */
    @Override
    public final boolean ʻ(Object o) {
        return ((DecorationBean) o).getId() != null;
    }
    
    /** Attaches the entity to this DAO and its session. */
    @Override
    public final void ʽ(Object o) {
        attachEntity((DecorationBean) o);
    }
    
    private void attachEntity(DecorationBean entity) {
        // The superclass attach runs first. Afterwards the entity receives this session and its
        // DAO.
        super.ʽ(entity);
        DaoSession daoSession = this.daoSession;
        entity.daoSession = daoSession;
        // Without a session, the entity's myDao is set to null.
        entity.myDao = daoSession != null ? daoSession.getDecorationBeanDao() : null;
    }
}
