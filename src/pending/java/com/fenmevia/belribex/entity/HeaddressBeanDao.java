package com.fenmevia.belribex.entity;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import java.util.Arrays;
import java.util.List;

/** 
 * DAO for table "HEADDRESS_BEAN".
*/
public class HeaddressBeanDao extends org.greenrobot.a.a_2 {

    public static final String TABLENAME = "HEADDRESS_BEAN";

    /**
     * Properties of entity HeaddressBean.
     */
    public static class Properties {
        public final static org.greenrobot.a.f Id = new org.greenrobot.a.f(0, Long.class, "id", true, "_id");
        public final static org.greenrobot.a.f Fps = new org.greenrobot.a.f(1, String.class, "fps", false, "FPS");
        public final static org.greenrobot.a.f Width = new org.greenrobot.a.f(2, String.class, "width", false, "WIDTH");
        public final static org.greenrobot.a.f Height = new org.greenrobot.a.f(3, String.class, "height", false, "HEIGHT");
        /**
         * Count is a primitive int, so its column is NOT NULL and it is always bound.
         */
        public final static org.greenrobot.a.f Count = new org.greenrobot.a.f(4, int.class, "count", false, "COUNT");
        /**
         * Dup is a List<String> kept in a single TEXT column.
         */
        public final static org.greenrobot.a.f Dup = new org.greenrobot.a.f(5, String.class, "dup", false, "DUP");
        public final static org.greenrobot.a.f Url = new org.greenrobot.a.f(6, String.class, "url", false, "URL");
        public final static org.greenrobot.a.f DecId = new org.greenrobot.a.f(7, String.class, "decId", false, "DEC_ID");
    }

    private final StringListUtils dupConverter = new StringListUtils();

    public HeaddressBeanDao(org.greenrobot.a.c.a_2 config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(org.greenrobot.a.a.a_2 db) {
        // There is no IF NOT EXISTS, so this fails when the table already exists.
        db.ʻ("CREATE TABLE \"HEADDRESS_BEAN\" (" +
                "\"_id\" INTEGER PRIMARY KEY ," + // 0: id
                "\"FPS\" TEXT," + // 1: fps
                "\"WIDTH\" TEXT," + // 2: width
                "\"HEIGHT\" TEXT," + // 3: height
                "\"COUNT\" INTEGER NOT NULL ," + // 4: count
                "\"DUP\" TEXT," + // 5: dup
                "\"URL\" TEXT," + // 6: url
                "\"DEC_ID\" TEXT);"); // 7: decId
    }

    /** Drops the underlying database table. */
    public static void dropTable(org.greenrobot.a.a.a_2 db) {
        String sql = "DROP TABLE IF EXISTS \"HEADDRESS_BEAN\"";
        db.ʻ(sql);
    }

    /** Binds the entity's values to a platform statement. */
    @Override
    public final void ʻ(SQLiteStatement statement, Object o) {
        bindValues(statement, (HeaddressBean) o);
    }

    /** Binds the entity's values to a library statement. */
    @Override
    public final void ʻ(org.greenrobot.a.a.c_2 statement, Object o) {
        bindValues(statement, (HeaddressBean) o);
    }

    private static void bindValues(SQLiteStatement stmt, HeaddressBean entity) {
        // Clearing first means skipped null fields bind as NULL instead of keeping the values from
        // the previous bind.
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
 
        String fps = entity.getFps();
        if (fps != null) {
            stmt.bindString(2, fps);
        }
 
        String width = entity.getWidth();
        if (width != null) {
            stmt.bindString(3, width);
        }
 
        String height = entity.getHeight();
        if (height != null) {
            stmt.bindString(4, height);
        }
        stmt.bindLong(5, entity.getCount());
 
        List<String> dup = entity.getDup();
        if (dup != null) {
            // StringListUtils turns the list into one string before binding. A null list leaves
            // the column NULL.
            stmt.bindString(6, StringListUtils.convertToDatabaseValue(dup));
        }
 
        String url = entity.getUrl();
        if (url != null) {
            stmt.bindString(7, url);
        }
 
        String decId = entity.getDecId();
        if (decId != null) {
            stmt.bindString(8, decId);
        }
    }

    private static void bindValues(org.greenrobot.a.a.c_2 stmt, HeaddressBean entity) {
        stmt.ʾ();
 
        Long id = entity.getId();
        if (id != null) {
            stmt.ʻ(1, id);
        }
 
        String fps = entity.getFps();
        if (fps != null) {
            stmt.ʻ(2, fps);
        }
 
        String width = entity.getWidth();
        if (width != null) {
            stmt.ʻ(3, width);
        }
 
        String height = entity.getHeight();
        if (height != null) {
            stmt.ʻ(4, height);
        }
        stmt.ʻ(5, entity.getCount());
 
        List<String> dup = entity.getDup();
        if (dup != null) {
            stmt.ʻ(6, StringListUtils.convertToDatabaseValue(dup));
        }
 
        String url = entity.getUrl();
        if (url != null) {
            stmt.ʻ(7, url);
        }
 
        String decId = entity.getDecId();
        if (decId != null) {
            stmt.ʻ(8, decId);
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

    private static HeaddressBean readEntity(Cursor cursor) {
        // The dup column holds the list joined with commas.
        List<String> dup;
        if (cursor.isNull(5)) {
            dup = null;
        } else {
            String dupValue = cursor.getString(5);
            // String.split drops trailing empty strings, so "a,b," reads back as [a, b], and an
            // entry that contained a comma comes back as two entries. Arrays.asList returns a
            // fixed-size list, so add or remove on it throws UnsupportedOperationException.
            dup = dupValue == null ? null : Arrays.asList(dupValue.split(","));
        }
        HeaddressBean entity = new HeaddressBean(
            cursor.isNull(0) ? null : cursor.getLong(0), // id
            cursor.isNull(1) ? null : cursor.getString(1), // fps
            cursor.isNull(2) ? null : cursor.getString(2), // width
            cursor.isNull(3) ? null : cursor.getString(3), // height
            cursor.getInt(4), // count
            dup, // dup
            cursor.isNull(6) ? null : cursor.getString(6), // url
            cursor.isNull(7) ? null : cursor.getString(7) // decId
        );
        return entity;
    }
    
    /** Stores the row id generated on insert as the entity's key. */
    @Override
    public final Object ʻ(Object o, long rowId) {
        ((HeaddressBean) o).setId(rowId);
        return rowId;
    }
    
    /** Returns the entity's key, or null for a null entity. */
    @Override
    public final Object ʼ(Object o) {
        HeaddressBean entity = (HeaddressBean) o;
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    /** Whether the entity already has a key. */
    @Override
    public final boolean ʻ(Object o) {
        return ((HeaddressBean) o).getId() != null;
    }
    
}
