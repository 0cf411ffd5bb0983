/*
 * Maps LoginInfo objects to rows of the LOGIN_INFO_RESULT SQLite table for the greenDAO library,
 * whose AbstractDao base class calls these methods to create the table, bind entity values into
 * insert and update statements, and rebuild entities from query cursors. One column layout is
 * repeated in four places: the Properties ordinals, the column order in createTable, the bind
 * indexes and the cursor indexes. Column n is bound at parameter n + 1 and read from cursor column
 * n, so a change to one place must be made in all four. A null id is left unbound on insert so
 * SQLite picks the row id, and updateKeyAfterInsert writes that id back into the entity.
 * attachEntity then links entities to the DaoSession given to the constructor.
 */
package com.fenmevia.belribex.entity;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

/**
 * The key type is the boxed Long, so an entity whose id was never set can hold null and be told
 * apart from one with id 0.
 */
public class LoginInfoResultDao extends org.greenrobot.greendao.AbstractDao<LoginInfo, Long> {

    /**
     * The SQL in createTable and dropTable spells the table name out instead of using this
     * constant, so a rename must change all three.
     */
    public static final String TABLENAME = "LOGIN_INFO_RESULT";

    /**
     * Properties of entity LoginInfo, one per column of the table.
     */
    public static class Properties {
        /**
         * The arguments are ordinal, Java type, field name, primary-key flag and column name. The
         * ordinal is the cursor column index and the bind index is one more, so Id at ordinal 0
         * binds at parameter 1.
         */
        public final static org.greenrobot.greendao.Property Id = new org.greenrobot.greendao.Property(0, Long.class, "id", true, "_id");
        /**
         * UID has a unique index built in createTable, so at most one row can hold a given
         * non-null UID.
         */
        public final static org.greenrobot.greendao.Property Uid = new org.greenrobot.greendao.Property(1, String.class, "uid", false, "UID");
        public final static org.greenrobot.greendao.Property NickName = new org.greenrobot.greendao.Property(2, String.class, "nickName", false, "NICK_NAME");
        public final static org.greenrobot.greendao.Property UAvatar = new org.greenrobot.greendao.Property(3, String.class, "uAvatar", false, "U_AVATAR");
        public final static org.greenrobot.greendao.Property Gender = new org.greenrobot.greendao.Property(4, String.class, "gender", false, "GENDER");
        public final static org.greenrobot.greendao.Property ShortIntro = new org.greenrobot.greendao.Property(5, String.class, "shortIntro", false, "SHORT_INTRO");
        public final static org.greenrobot.greendao.Property Token = new org.greenrobot.greendao.Property(6, String.class, "token", false, "TOKEN");
        public final static org.greenrobot.greendao.Property Expiration = new org.greenrobot.greendao.Property(7, String.class, "expiration", false, "EXPIRATION");
        public final static org.greenrobot.greendao.Property RefreshToken = new org.greenrobot.greendao.Property(8, String.class, "refreshToken", false, "REFRESH_TOKEN");
        public final static org.greenrobot.greendao.Property FilterVipPayVerification = new org.greenrobot.greendao.Property(9, String.class, "filterVipPayVerification", false, "FILTER_VIP_PAY_VERIFICATION");
        /**
         * A primitive long, so its column is NOT NULL and bindValues always binds it, even when it
         * is 0.
         */
        public final static org.greenrobot.greendao.Property VipPayInfoId = new org.greenrobot.greendao.Property(10, long.class, "vipPayInfoId", false, "VIP_PAY_INFO_ID");
        public final static org.greenrobot.greendao.Property Wid = new org.greenrobot.greendao.Property(11, String.class, "wid", false, "WID");
        /**
         * The four IS_BIND flags are primitive ints like VipPayInfoId: they are always bound and
         * are read with getInt, with no null check.
         */
        public final static org.greenrobot.greendao.Property IsBindWb = new org.greenrobot.greendao.Property(12, int.class, "isBindWb", false, "IS_BIND_WB");
        public final static org.greenrobot.greendao.Property IsBindQq = new org.greenrobot.greendao.Property(13, int.class, "isBindQq", false, "IS_BIND_QQ");
        public final static org.greenrobot.greendao.Property IsBindWx = new org.greenrobot.greendao.Property(14, int.class, "isBindWx", false, "IS_BIND_WX");
        public final static org.greenrobot.greendao.Property IsBindMp = new org.greenrobot.greendao.Property(15, int.class, "isBindMp", false, "IS_BIND_MP");
    }

    /**
     * Used only by attachEntity, which hands it to each entity. It may be null, and attachEntity
     * allows for that.
     */
    private DaoSession daoSession;
    private String selectDeep;


    /**
     * The base class also gets the session; this copy is the one attachEntity reads.
     */
    public LoginInfoResultDao(org.greenrobot.greendao.internal.DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
        this.daoSession = daoSession;
    }

    /** Creates the underlying database table. */
    public static void createTable(org.greenrobot.greendao.database.Database db) {
        // There is no IF NOT EXISTS clause, so this throws if the table is already there; call it
        // on a new schema or after dropTable. Declaring _id as INTEGER PRIMARY KEY makes it the
        // SQLite row id, so a row inserted with it NULL gets the next free row id.
        db.execSQL("CREATE TABLE " + "" + "\"LOGIN_INFO_RESULT\" (" + //
                "\"_id\" INTEGER PRIMARY KEY ," + // 0: id
                "\"UID\" TEXT," + // 1: uid
                "\"NICK_NAME\" TEXT," + // 2: nickName
                "\"U_AVATAR\" TEXT," + // 3: uAvatar
                "\"GENDER\" TEXT," + // 4: gender
                "\"SHORT_INTRO\" TEXT," + // 5: shortIntro
                "\"TOKEN\" TEXT," + // 6: token
                "\"EXPIRATION\" TEXT," + // 7: expiration
                "\"REFRESH_TOKEN\" TEXT," + // 8: refreshToken
                "\"FILTER_VIP_PAY_VERIFICATION\" TEXT," + // 9: filterVipPayVerification
                "\"VIP_PAY_INFO_ID\" INTEGER NOT NULL ," + // 10: vipPayInfoId
                "\"WID\" TEXT," + // 11: wid
                "\"IS_BIND_WB\" INTEGER NOT NULL ," + // 12: isBindWb
                "\"IS_BIND_QQ\" INTEGER NOT NULL ," + // 13: isBindQq
                "\"IS_BIND_WX\" INTEGER NOT NULL ," + // 14: isBindWx
                "\"IS_BIND_MP\" INTEGER NOT NULL );"); // 15: isBindMp
        // SQLite treats NULLs as distinct in a unique index, so many rows may leave UID null.
        // Inserting a second row with the same non-null UID fails with a constraint error.
        db.execSQL("CREATE UNIQUE INDEX " + "" + "IDX_LOGIN_INFO_RESULT_UID ON \"LOGIN_INFO_RESULT\"" +
                " (\"UID\" ASC);"); // 0: uid
    }

    /** Drops the underlying database table. */
    public static void dropTable(org.greenrobot.greendao.database.Database db) {
        // IF EXISTS makes this a no-op when the table is absent, so it is safe to run before
        // createTable on any schema.
        String sql = "DROP TABLE IF EXISTS \"LOGIN_INFO_RESULT\"";
        db.execSQL(sql);
    }

    /** Binds the entity's columns to a greenDAO statement. */
    protected final void bindValues(org.greenrobot.greendao.database.DatabaseStatement stmt, LoginInfo entity) {
        // A statement can be reused for many entities. Clearing it first makes every null field
        // that is skipped below go in as NULL instead of the previous entity's value.
        stmt.clearBindings();
 
        // When id is null, parameter 1 stays NULL, so on insert SQLite assigns the row id that
        // updateKeyAfterInsert then stores.
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
 
        String uid = entity.getUid();
        if (uid != null) {
            stmt.bindString(2, uid);
        }
 
        String nickName = entity.getNickName();
        if (nickName != null) {
            stmt.bindString(3, nickName);
        }
 
        String uAvatar = entity.getUAvatar();
        if (uAvatar != null) {
            stmt.bindString(4, uAvatar);
        }
 
        String gender = entity.getGender();
        if (gender != null) {
            stmt.bindString(5, gender);
        }
 
        String shortIntro = entity.getShortIntro();
        if (shortIntro != null) {
            stmt.bindString(6, shortIntro);
        }
 
        String token = entity.getToken();
        if (token != null) {
            stmt.bindString(7, token);
        }
 
        String expiration = entity.getExpiration();
        if (expiration != null) {
            stmt.bindString(8, expiration);
        }
 
        String refreshToken = entity.getRefreshToken();
        if (refreshToken != null) {
            stmt.bindString(9, refreshToken);
        }
 
        String filterVipPayVerification = entity.getFilterVipPayVerification();
        if (filterVipPayVerification != null) {
            stmt.bindString(10, filterVipPayVerification);
        }
        // Parameter 11 is ordinal 10. Primitive fields have no null case and are bound every time.
        stmt.bindLong(11, entity.getVipPayInfoId());
 
        String wid = entity.getWid();
        if (wid != null) {
            stmt.bindString(12, wid);
        }
        // Each int flag widens to long for bindLong, so a flag of 1 is stored as INTEGER 1.
        stmt.bindLong(13, entity.getIsBindWb());
        stmt.bindLong(14, entity.getIsBindQq());
        stmt.bindLong(15, entity.getIsBindWx());
        stmt.bindLong(16, entity.getIsBindMp());
    }

    /** Binds the entity's columns to an Android statement. */
    protected final void bindValues(SQLiteStatement stmt, LoginInfo entity) {
        // Binds the same values at the same indexes as the overload above. An edit to one must be
        // copied to the other, or the two statement paths would write different rows.
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
 
        String uid = entity.getUid();
        if (uid != null) {
            stmt.bindString(2, uid);
        }
 
        String nickName = entity.getNickName();
        if (nickName != null) {
            stmt.bindString(3, nickName);
        }
 
        String uAvatar = entity.getUAvatar();
        if (uAvatar != null) {
            stmt.bindString(4, uAvatar);
        }
 
        String gender = entity.getGender();
        if (gender != null) {
            stmt.bindString(5, gender);
        }
 
        String shortIntro = entity.getShortIntro();
        if (shortIntro != null) {
            stmt.bindString(6, shortIntro);
        }
 
        String token = entity.getToken();
        if (token != null) {
            stmt.bindString(7, token);
        }
 
        String expiration = entity.getExpiration();
        if (expiration != null) {
            stmt.bindString(8, expiration);
        }
 
        String refreshToken = entity.getRefreshToken();
        if (refreshToken != null) {
            stmt.bindString(9, refreshToken);
        }
 
        String filterVipPayVerification = entity.getFilterVipPayVerification();
        if (filterVipPayVerification != null) {
            stmt.bindString(10, filterVipPayVerification);
        }
        stmt.bindLong(11, entity.getVipPayInfoId());
 
        String wid = entity.getWid();
        if (wid != null) {
            stmt.bindString(12, wid);
        }
        stmt.bindLong(13, entity.getIsBindWb());
        stmt.bindLong(14, entity.getIsBindQq());
        stmt.bindLong(15, entity.getIsBindWx());
        stmt.bindLong(16, entity.getIsBindMp());
    }


    // Reads the primary key from column 0.
    @Override
    public final Long readKey(Cursor cursor, int offset) {
        // Gives null rather than 0 for a NULL id, which keeps the "no key" case distinct.
        return cursor.isNull(0) ? null : cursor.getLong(0);
    }    

    // Reads a whole entity from the cursor row.
    @Override
    public final LoginInfo readEntity(Cursor cursor, int offset) {
        // Delegates to the static builder below, which reads fixed column positions 0 to 15.
        return readEntity(cursor);
    }

    /**
     * Builds the entity through its all-fields constructor, whose parameter order must follow the
     * column order. TEXT columns turn NULL into null; the NOT NULL integer columns are read
     * directly. For example, a row whose NICK_NAME is NULL yields nickName null.
     */
    private static LoginInfo readEntity(Cursor cursor) {
        LoginInfo entity = new LoginInfo( //
            cursor.isNull(0) ? null : cursor.getLong(0), // id
            cursor.isNull(1) ? null : cursor.getString(1), // uid
            cursor.isNull(2) ? null : cursor.getString(2), // nickName
            cursor.isNull(3) ? null : cursor.getString(3), // uAvatar
            cursor.isNull(4) ? null : cursor.getString(4), // gender
            cursor.isNull(5) ? null : cursor.getString(5), // shortIntro
            cursor.isNull(6) ? null : cursor.getString(6), // token
            cursor.isNull(7) ? null : cursor.getString(7), // expiration
            cursor.isNull(8) ? null : cursor.getString(8), // refreshToken
            cursor.isNull(9) ? null : cursor.getString(9), // filterVipPayVerification
            cursor.getLong(10), // vipPayInfoId
            cursor.isNull(11) ? null : cursor.getString(11), // wid
            cursor.getInt(12), // isBindWb
            cursor.getInt(13), // isBindQq
            cursor.getInt(14), // isBindWx
            cursor.getInt(15) // isBindMp
        );
        return entity;
    }
    
    // Stores the row id assigned on insert as the entity's id.
    @Override
    protected final Long updateKeyAfterInsert(LoginInfo entity, long rowId) {
        ((LoginInfo) entity).setId(rowId);
        // The row id becomes both the entity's id and the returned key. An insert that gets row id
        // 7 sets id to 7 and returns 7L.
        return rowId;
    }

    // Whether the entity already has a primary key.
    @Override
    public final boolean hasKey(LoginInfo entity) {
        // Only a null id counts as having no key; an id of 0 still counts as a key.
        return ((LoginInfo) entity).getId() != null;
    }
    
    // Returns the entity's primary key, or null for a null entity.
    @Override
    public final Long getKey(LoginInfo entity) {
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }
    
    /**
     * After the base class registers the entity, this fills the entity's daoSession field and its
     * myDao field with this session's LoginInfoResultDao. With a null session both fields become
     * null and nothing throws.
     */
    @Override
    protected final void attachEntity(LoginInfo entity) {
        super.attachEntity(entity);
        entity.daoSession = daoSession;
        entity.myDao = daoSession != null ? daoSession.getLoginInfoResultDao() : null;
    }

    /**
     * Refills an existing entity in place from the same columns as the constructor path. Keep the
     * two in step when a column is added or moved.
     */
    @Override
    protected final void readEntity(Cursor cursor, LoginInfo entity, int offset) {
        entity.setId(cursor.isNull(0) ? null : cursor.getLong(0));
        entity.setUid(cursor.isNull(1) ? null : cursor.getString(1));
        entity.setNickName(cursor.isNull(2) ? null : cursor.getString(2));
        entity.setUAvatar(cursor.isNull(3) ? null : cursor.getString(3));
        entity.setGender(cursor.isNull(4) ? null : cursor.getString(4));
        entity.setShortIntro(cursor.isNull(5) ? null : cursor.getString(5));
        entity.setToken(cursor.isNull(6) ? null : cursor.getString(6));
        entity.setExpiration(cursor.isNull(7) ? null : cursor.getString(7));
        entity.setRefreshToken(cursor.isNull(8) ? null : cursor.getString(8));
        entity.setFilterVipPayVerification(cursor.isNull(9) ? null : cursor.getString(9));
        entity.setVipPayInfoId(cursor.getLong(10));
        entity.setWid(cursor.isNull(11) ? null : cursor.getString(11));
        entity.setIsBindWb(cursor.getInt(12));
        entity.setIsBindQq(cursor.getInt(13));
        entity.setIsBindWx(cursor.getInt(14));
        entity.setIsBindMp(cursor.getInt(15));
    }

    /**
     * A constant true, which tells the greenDAO base class that entities of this type may be
     * updated through this DAO.
     */
    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }

}
