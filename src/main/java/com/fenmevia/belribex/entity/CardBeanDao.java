/*
 * Maps CardBean objects to the CARD_BEAN SQLite table for greenDAO. createTable and dropTable
 * manage the schema, bindValues copies an entity's fields into an insert or update statement, and
 * readKey and the readEntity methods turn a cursor row back into a key or an entity. Column
 * positions are fixed: property ordinal n is cursor index n and statement index n+1. So
 * Properties, the CREATE statement and every bind and read must change together. After an insert,
 * the new row id is written into the entity through updateKeyAfterInsert.
 */
package com.fenmevia.belribex.entity;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

/** 
 * DAO for table "CARD_BEAN".
*/
public class CardBeanDao extends org.greenrobot.greendao.AbstractDao<CardBean, Long> {

    public static final String TABLENAME = "CARD_BEAN";

    /**
     * Properties of entity CardBean.
     */
    public static class Properties {
        /**
         * Ordinals 0 to 4 give the cursor column index, and _id is the primary key column. Width
         * and height are held as strings, not numbers.
         */
        public final static org.greenrobot.greendao.Property Id = new org.greenrobot.greendao.Property(0, Long.class, "id", true, "_id");
        public final static org.greenrobot.greendao.Property DecId = new org.greenrobot.greendao.Property(1, String.class, "decId", false, "DEC_ID");
        public final static org.greenrobot.greendao.Property Url = new org.greenrobot.greendao.Property(2, String.class, "url", false, "URL");
        public final static org.greenrobot.greendao.Property Width = new org.greenrobot.greendao.Property(3, String.class, "width", false, "WIDTH");
        public final static org.greenrobot.greendao.Property Height = new org.greenrobot.greendao.Property(4, String.class, "height", false, "HEIGHT");
    }


    public CardBeanDao(org.greenrobot.greendao.internal.DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(org.greenrobot.greendao.database.Database db) {
        // There is no IF NOT EXISTS, so calling this when the table already exists makes execSQL
        // throw. INTEGER PRIMARY KEY makes _id the SQLite rowid, so an insert that leaves it NULL
        // gets a new id.
        db.execSQL("CREATE TABLE \"CARD_BEAN\" (" +
                "\"_id\" INTEGER PRIMARY KEY ," + // 0: id
                "\"DEC_ID\" TEXT," + // 1: decId
                "\"URL\" TEXT," + // 2: url
                "\"WIDTH\" TEXT," + // 3: width
                "\"HEIGHT\" TEXT);"); // 4: height
    }

    /** Drops the underlying database table. */
    public static void dropTable(org.greenrobot.greendao.database.Database db) {
        String sql = "DROP TABLE IF EXISTS \"CARD_BEAN\"";
        db.execSQL(sql);
    }


    protected final void bindValues(SQLiteStatement stmt, CardBean entity) {
        // Clearing first matters because a null field is simply not bound. After the clear it goes
        // in as NULL, not as a value left from an earlier bind.
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            // Statement indexes are 1-based, so property ordinal 0 binds at index 1, and so on up
            // to height at 5.
            stmt.bindLong(1, id);
        }
 
        String decId = entity.getDecId();
        if (decId != null) {
            stmt.bindString(2, decId);
        }
 
        String url = entity.getUrl();
        if (url != null) {
            stmt.bindString(3, url);
        }
 
        String width = entity.getWidth();
        if (width != null) {
            stmt.bindString(4, width);
        }
 
        String height = entity.getHeight();
        if (height != null) {
            stmt.bindString(5, height);
        }
    }

    protected final void bindValues(org.greenrobot.greendao.database.DatabaseStatement stmt, CardBean entity) {
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
 
        String decId = entity.getDecId();
        if (decId != null) {
            stmt.bindString(2, decId);
        }
 
        String url = entity.getUrl();
        if (url != null) {
            stmt.bindString(3, url);
        }
 
        String width = entity.getWidth();
        if (width != null) {
            stmt.bindString(4, width);
        }
 
        String height = entity.getHeight();
        if (height != null) {
            stmt.bindString(5, height);
        }
    }

    /** Reads the key from the first column. */
    @Override
    public final Long readKey(Cursor cursor, int offset) {
        // Reads column 0 and not column offset, so the cursor's first column must be _id.
        return cursor.isNull(0) ? null : cursor.getLong(0);
    }    

    /** Reads a whole entity from the cursor. */
    @Override
    public final CardBean readEntity(Cursor cursor, int offset) {
        return readEntity(cursor);
    }

    private static CardBean readEntity(Cursor cursor) {
        // Every column is nullable, so each one is checked with isNull before reading, which keeps
        // null fields null.
        CardBean entity = new CardBean(
            cursor.isNull(0) ? null : cursor.getLong(0), // id
            cursor.isNull(1) ? null : cursor.getString(1), // decId
            cursor.isNull(2) ? null : cursor.getString(2), // url
            cursor.isNull(3) ? null : cursor.getString(3), // width
            cursor.isNull(4) ? null : cursor.getString(4) // height
        );
        return entity;
    }
    
    /** Stores the row id generated on insert as the entity's key. */
    @Override
    protected final Long updateKeyAfterInsert(CardBean entity, long rowId) {
        entity.setId(rowId);
        return rowId;
    }
    
    /** Returns the entity's key, or null for a null entity. */
    @Override
    public final Long getKey(CardBean entity) {
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    /** Whether the entity already has a key. */
    @Override
    public final boolean hasKey(CardBean entity) {
        // Unlike getKey, this throws NullPointerException for a null entity. It returns false for
        // an entity whose id is still null.
        return entity.getId() != null;
    }

    @Override
    protected final void readEntity(Cursor cursor, CardBean entity, int offset) {
        // Overwrites every field of an existing entity from the row, in the same column order as
        // the constructor call in the static reader.
        entity.setId(cursor.isNull(0) ? null : cursor.getLong(0));
        entity.setDecId(cursor.isNull(1) ? null : cursor.getString(1));
        entity.setUrl(cursor.isNull(2) ? null : cursor.getString(2));
        entity.setWidth(cursor.isNull(3) ? null : cursor.getString(3));
        entity.setHeight(cursor.isNull(4) ? null : cursor.getString(4));
    }

    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }

}
