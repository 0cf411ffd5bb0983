/*
 * Maps HeaddressBean objects to the HEADDRESS_BEAN SQLite table for greenDAO, with eight
 * properties in eight columns in ordinal order. bindValues writes fields into insert and update
 * statements and stores the dup string list as one TEXT column through StringListUtils.join. The
 * readEntity methods rebuild entities from cursor rows and split that column on commas to get the
 * list back. Fps, width and height are kept as text, and count as a required integer. The two bind
 * overloads and the two readers all hard-code the same column positions, so a schema change must
 * touch every one of them.
 */
package com.fenmevia.belribex.entity;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** 
 * DAO for table "HEADDRESS_BEAN".
*/
public class HeaddressBeanDao extends org.greenrobot.greendao.AbstractDao<HeaddressBean, Long> {

    public static final String TABLENAME = "HEADDRESS_BEAN";

    /**
     * Properties of entity HeaddressBean.
     */
    public static class Properties {
        public final static org.greenrobot.greendao.Property Id = new org.greenrobot.greendao.Property(0, Long.class, "id", true, "_id");
        public final static org.greenrobot.greendao.Property Fps = new org.greenrobot.greendao.Property(1, String.class, "fps", false, "FPS");
        public final static org.greenrobot.greendao.Property Width = new org.greenrobot.greendao.Property(2, String.class, "width", false, "WIDTH");
        public final static org.greenrobot.greendao.Property Height = new org.greenrobot.greendao.Property(3, String.class, "height", false, "HEIGHT");
        /**
         * Count is a primitive int and the only NOT NULL column besides the key. Dup is a
         * List<String> that is stored as one string.
         */
        public final static org.greenrobot.greendao.Property Count = new org.greenrobot.greendao.Property(4, int.class, "count", false, "COUNT");
        public final static org.greenrobot.greendao.Property Dup = new org.greenrobot.greendao.Property(5, String.class, "dup", false, "DUP");
        public final static org.greenrobot.greendao.Property Url = new org.greenrobot.greendao.Property(6, String.class, "url", false, "URL");
        public final static org.greenrobot.greendao.Property DecId = new org.greenrobot.greendao.Property(7, String.class, "decId", false, "DEC_ID");
    }

    private final StringListUtils dupConverter = new StringListUtils();

    public HeaddressBeanDao(org.greenrobot.greendao.internal.DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(org.greenrobot.greendao.database.Database db) {
        // There is no IF NOT EXISTS, so this throws when the table exists. Ordinal n is column n
        // in the cursor and index n+1 in statements.
        db.execSQL("CREATE TABLE \"HEADDRESS_BEAN\" (" +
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
    public static void dropTable(org.greenrobot.greendao.database.Database db) {
        String sql = "DROP TABLE IF EXISTS \"HEADDRESS_BEAN\"";
        db.execSQL(sql);
    }


    protected final void bindValues(SQLiteStatement stmt, HeaddressBean entity) {
        // Clearing first lets skipped null fields go in as NULL rather than values left from an
        // earlier bind.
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
        // Always bound at index 5 because an int has no null, so a default of 0 is stored as 0.
        stmt.bindLong(5, entity.getCount());
 
        // A null list leaves column 6 NULL, which both readers turn back into null. Any non-null
        // list is stored as whatever join returns, and the readers map an empty string to an empty
        // list.
        List<String> dup = entity.getDup();
        if (dup != null) {
            stmt.bindString(6, StringListUtils.join(dup));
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

    /**
     * Does the same binding as the SQLiteStatement overload but on greenDAO's own statement
     * wrapper, so the two must be edited together.
     */
    protected final void bindValues(org.greenrobot.greendao.database.DatabaseStatement stmt, HeaddressBean entity) {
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
            stmt.bindString(6, StringListUtils.join(dup));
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

    /** Reads the key from the first column. */
    @Override
    public final Long readKey(Cursor cursor, int offset) {
        // Reads column 0 regardless of offset, so the row must begin with _id.
        return cursor.isNull(0) ? null : cursor.getLong(0);
    }    

    /** Reads a whole entity from the cursor. */
    @Override
    public final HeaddressBean readEntity(Cursor cursor, int offset) {
        return readEntity(cursor);
    }

    /**
     * Decodes dup first, then passes the list to the constructor along with the other columns.
     */
    private static HeaddressBean readEntity(Cursor cursor) {
        // The dup column holds the list joined with commas.
        List<String> dup;
        if (cursor.isNull(5)) {
            dup = null;
        } else {
            // Interior empty entries survive the split: "x,,y" reads back as [x, "", y].
            String dupValue = cursor.getString(5);
            // String.split drops trailing empty strings, so "a,b," reads back as [a, b]; an empty
            // list is stored as "", which reads back as an empty list. An entry that contained a
            // comma comes back as two entries. Arrays.asList returns a fixed-size list, so add or
            // remove on it throws UnsupportedOperationException.
            dup = dupValue == null ? null : dupValue.isEmpty() ? new ArrayList<String>() : Arrays.asList(dupValue.split(","));
        }
        // Count is read without isNull and relies on the NOT NULL constraint; the decoded dup list
        // is the sixth constructor argument.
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
    protected final Long updateKeyAfterInsert(HeaddressBean entity, long rowId) {
        entity.setId(rowId);
        return rowId;
    }
    
    /** Returns the entity's key, or null for a null entity. */
    @Override
    public final Long getKey(HeaddressBean entity) {
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    /** Whether the entity already has a key. */
    @Override
    public final boolean hasKey(HeaddressBean entity) {
        // A null entity throws NullPointerException here, unlike getKey.
        return entity.getId() != null;
    }

    @Override
    protected final void readEntity(Cursor cursor, HeaddressBean entity, int offset) {
        // Refreshes an existing instance in place, column for column with the static reader, so
        // keep both in step when columns change.
        entity.setId(cursor.isNull(0) ? null : cursor.getLong(0));
        entity.setFps(cursor.isNull(1) ? null : cursor.getString(1));
        entity.setWidth(cursor.isNull(2) ? null : cursor.getString(2));
        entity.setHeight(cursor.isNull(3) ? null : cursor.getString(3));
        entity.setCount(cursor.getInt(4));
        // Decodes dup with the same rules as the static reader: NULL gives null, an empty string
        // gives a new ArrayList, and anything else gives a fixed-size list split on commas.
        entity.setDup(cursor.isNull(5) ? null : cursor.getString(5).isEmpty() ? new ArrayList<String>() : Arrays.asList(cursor.getString(5).split(",")));
        entity.setUrl(cursor.isNull(6) ? null : cursor.getString(6));
        entity.setDecId(cursor.isNull(7) ? null : cursor.getString(7));
    }

    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }

}
