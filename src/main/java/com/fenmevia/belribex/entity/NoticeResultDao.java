/*
 * Maps Notice objects to rows of the NOTICE_RESULT SQLite table for the greenDAO library, whose
 * AbstractDao base class calls these methods to create the table, bind values into insert and
 * update statements, and rebuild entities from cursor rows. Twenty columns share one layout across
 * the Properties ordinals, the createTable column list, the bind indexes and the cursor indexes.
 * Column n is bound at parameter n + 1 and read from cursor column n. An unset id is left NULL on
 * insert so SQLite assigns the row id, and updateKeyAfterInsert writes that id back. attachEntity
 * passes the DaoSession from the constructor to each entity through its setter. No unique index is
 * created, so rows with equal MSG_ID or UID values are all kept.
 */
package com.fenmevia.belribex.entity;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

/**
 * The key type is the boxed Long, so a Notice whose id was never set holds null rather than 0.
 */
public class NoticeResultDao extends org.greenrobot.greendao.AbstractDao<Notice, Long> {

    /**
     * createTable and dropTable write this table name into their SQL directly, so a rename must
     * touch all three.
     */
    public static final String TABLENAME = "NOTICE_RESULT";

    /**
     * Properties of entity Notice, one per column of the table.
     */
    public static class Properties {
        /**
         * The arguments are ordinal, Java type, field name, primary-key flag and column name. The
         * ordinal equals the cursor column index and is one less than the bind index.
         */
        public final static org.greenrobot.greendao.Property Id = new org.greenrobot.greendao.Property(0, Long.class, "id", true, "_id");
        public final static org.greenrobot.greendao.Property MsgId = new org.greenrobot.greendao.Property(1, String.class, "msgId", false, "MSG_ID");
        public final static org.greenrobot.greendao.Property ContentType = new org.greenrobot.greendao.Property(2, String.class, "contentType", false, "CONTENT_TYPE");
        public final static org.greenrobot.greendao.Property ContentId = new org.greenrobot.greendao.Property(3, String.class, "contentId", false, "CONTENT_ID");
        public final static org.greenrobot.greendao.Property SubjectType = new org.greenrobot.greendao.Property(4, String.class, "subjectType", false, "SUBJECT_TYPE");
        public final static org.greenrobot.greendao.Property Uid = new org.greenrobot.greendao.Property(5, String.class, "uid", false, "UID");
        public final static org.greenrobot.greendao.Property NickName = new org.greenrobot.greendao.Property(6, String.class, "nickName", false, "NICK_NAME");
        public final static org.greenrobot.greendao.Property UAvatar = new org.greenrobot.greendao.Property(7, String.class, "uAvatar", false, "U_AVATAR");
        public final static org.greenrobot.greendao.Property Tag = new org.greenrobot.greendao.Property(8, String.class, "tag", false, "TAG");
        /**
         * A primitive long, so VIP_INFO_ID is NOT NULL and is bound even when it is 0.
         */
        public final static org.greenrobot.greendao.Property VipInfoId = new org.greenrobot.greendao.Property(9, long.class, "vipInfoId", false, "VIP_INFO_ID");
        public final static org.greenrobot.greendao.Property Thumb = new org.greenrobot.greendao.Property(10, String.class, "thumb", false, "THUMB");
        public final static org.greenrobot.greendao.Property CommentContent = new org.greenrobot.greendao.Property(11, String.class, "commentContent", false, "COMMENT_CONTENT");
        public final static org.greenrobot.greendao.Property PostTime = new org.greenrobot.greendao.Property(12, String.class, "postTime", false, "POST_TIME");
        /**
         * isFocus, decorationId and type are also primitives: always bound, and read with getInt
         * or getLong with no null check.
         */
        public final static org.greenrobot.greendao.Property IsFocus = new org.greenrobot.greendao.Property(13, int.class, "isFocus", false, "IS_FOCUS");
        public final static org.greenrobot.greendao.Property Content = new org.greenrobot.greendao.Property(14, String.class, "content", false, "CONTENT");
        public final static org.greenrobot.greendao.Property JumpType = new org.greenrobot.greendao.Property(15, String.class, "jumpType", false, "JUMP_TYPE");
        public final static org.greenrobot.greendao.Property JumpContent = new org.greenrobot.greendao.Property(16, String.class, "jumpContent", false, "JUMP_CONTENT");
        public final static org.greenrobot.greendao.Property DecorationId = new org.greenrobot.greendao.Property(17, long.class, "decorationId", false, "DECORATION_ID");
        public final static org.greenrobot.greendao.Property Type = new org.greenrobot.greendao.Property(18, int.class, "type", false, "TYPE");
        /**
         * The last ordinal, 19, binds at parameter 20. It is the only column after the primitive
         * block that may be NULL.
         */
        public final static org.greenrobot.greendao.Property OwnerId = new org.greenrobot.greendao.Property(19, String.class, "ownerId", false, "OWNER_ID");
    }

    /**
     * Read only by attachEntity, which passes it to every entity. It may be null.
     */
    private DaoSession daoSession;
    private String selectDeep;


    /**
     * The base class gets the session too; this field is the copy attachEntity uses.
     */
    public NoticeResultDao(org.greenrobot.greendao.internal.DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
        this.daoSession = daoSession;
    }

    /** Creates the underlying database table. */
    public static void createTable(org.greenrobot.greendao.database.Database db) {
        // This lacks IF NOT EXISTS and throws if the table already exists, so call it on a new
        // schema or after dropTable. INTEGER PRIMARY KEY on _id aliases the SQLite row id, so
        // inserting NULL there assigns the next row id.
        db.execSQL("CREATE TABLE " + "" + "\"NOTICE_RESULT\" (" + //
                "\"_id\" INTEGER PRIMARY KEY ," + // 0: id
                "\"MSG_ID\" TEXT," + // 1: msgId
                "\"CONTENT_TYPE\" TEXT," + // 2: contentType
                "\"CONTENT_ID\" TEXT," + // 3: contentId
                "\"SUBJECT_TYPE\" TEXT," + // 4: subjectType
                "\"UID\" TEXT," + // 5: uid
                "\"NICK_NAME\" TEXT," + // 6: nickName
                "\"U_AVATAR\" TEXT," + // 7: uAvatar
                "\"TAG\" TEXT," + // 8: tag
                "\"VIP_INFO_ID\" INTEGER NOT NULL ," + // 9: vipInfoId
                "\"THUMB\" TEXT," + // 10: thumb
                "\"COMMENT_CONTENT\" TEXT," + // 11: commentContent
                "\"POST_TIME\" TEXT," + // 12: postTime
                "\"IS_FOCUS\" INTEGER NOT NULL ," + // 13: isFocus
                "\"CONTENT\" TEXT," + // 14: content
                "\"JUMP_TYPE\" TEXT," + // 15: jumpType
                "\"JUMP_CONTENT\" TEXT," + // 16: jumpContent
                "\"DECORATION_ID\" INTEGER NOT NULL ," + // 17: decorationId
                "\"TYPE\" INTEGER NOT NULL ," + // 18: type
                "\"OWNER_ID\" TEXT);"); // 19: ownerId
    }

    /** Drops the underlying database table. */
    public static void dropTable(org.greenrobot.greendao.database.Database db) {
        // IF EXISTS turns this into a no-op when the table is absent.
        String sql = "DROP TABLE IF EXISTS \"NOTICE_RESULT\"";
        db.execSQL(sql);
    }

    /** Binds the entity's columns to a greenDAO statement. */
    protected final void bindValues(org.greenrobot.greendao.database.DatabaseStatement stmt, Notice entity) {
        // Clearing first matters because a statement can be reused. Each null field below is
        // skipped, and without the clear its parameter would keep the previous Notice's value
        // instead of becoming NULL.
        stmt.clearBindings();
 
        // A null id leaves parameter 1 NULL so SQLite chooses the row id on insert.
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
 
        String msgId = entity.getMsgId();
        if (msgId != null) {
            stmt.bindString(2, msgId);
        }
 
        String contentType = entity.getContentType();
        if (contentType != null) {
            stmt.bindString(3, contentType);
        }
 
        String contentId = entity.getContentId();
        if (contentId != null) {
            stmt.bindString(4, contentId);
        }
 
        String subjectType = entity.getSubjectType();
        if (subjectType != null) {
            stmt.bindString(5, subjectType);
        }
 
        String uid = entity.getUid();
        if (uid != null) {
            stmt.bindString(6, uid);
        }
 
        String nickName = entity.getNickName();
        if (nickName != null) {
            stmt.bindString(7, nickName);
        }
 
        String uAvatar = entity.getUAvatar();
        if (uAvatar != null) {
            stmt.bindString(8, uAvatar);
        }
 
        String tag = entity.getTag();
        if (tag != null) {
            stmt.bindString(9, tag);
        }
        // Ordinal 9 binds at parameter 10. Primitive values are bound unconditionally.
        stmt.bindLong(10, entity.getVipInfoId());
 
        String thumb = entity.getThumb();
        if (thumb != null) {
            stmt.bindString(11, thumb);
        }
 
        String commentContent = entity.getCommentContent();
        if (commentContent != null) {
            stmt.bindString(12, commentContent);
        }
 
        String postTime = entity.getPostTime();
        if (postTime != null) {
            stmt.bindString(13, postTime);
        }
        // An int widens to long for bindLong, so an isFocus of 1 is stored as INTEGER 1.
        stmt.bindLong(14, entity.getIsFocus());
 
        String content = entity.getContent();
        if (content != null) {
            stmt.bindString(15, content);
        }
 
        String jumpType = entity.getJumpType();
        if (jumpType != null) {
            stmt.bindString(16, jumpType);
        }
 
        String jumpContent = entity.getJumpContent();
        if (jumpContent != null) {
            stmt.bindString(17, jumpContent);
        }
        // decorationId and type are bound back to back at parameters 18 and 19, before the
        // nullable ownerId at 20.
        stmt.bindLong(18, entity.getDecorationId());
        stmt.bindLong(19, entity.getType());
 
        String ownerId = entity.getOwnerId();
        if (ownerId != null) {
            stmt.bindString(20, ownerId);
        }
    }

    /** Binds the entity's columns to an Android statement. */
    protected final void bindValues(SQLiteStatement stmt, Notice entity) {
        // Binds exactly the same values at the same indexes as the greenDAO-statement overload
        // above. A column edit must be made in both, or the two statement paths would disagree.
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
 
        String msgId = entity.getMsgId();
        if (msgId != null) {
            stmt.bindString(2, msgId);
        }
 
        String contentType = entity.getContentType();
        if (contentType != null) {
            stmt.bindString(3, contentType);
        }
 
        String contentId = entity.getContentId();
        if (contentId != null) {
            stmt.bindString(4, contentId);
        }
 
        String subjectType = entity.getSubjectType();
        if (subjectType != null) {
            stmt.bindString(5, subjectType);
        }
 
        String uid = entity.getUid();
        if (uid != null) {
            stmt.bindString(6, uid);
        }
 
        String nickName = entity.getNickName();
        if (nickName != null) {
            stmt.bindString(7, nickName);
        }
 
        String uAvatar = entity.getUAvatar();
        if (uAvatar != null) {
            stmt.bindString(8, uAvatar);
        }
 
        String tag = entity.getTag();
        if (tag != null) {
            stmt.bindString(9, tag);
        }
        stmt.bindLong(10, entity.getVipInfoId());
 
        String thumb = entity.getThumb();
        if (thumb != null) {
            stmt.bindString(11, thumb);
        }
 
        String commentContent = entity.getCommentContent();
        if (commentContent != null) {
            stmt.bindString(12, commentContent);
        }
 
        String postTime = entity.getPostTime();
        if (postTime != null) {
            stmt.bindString(13, postTime);
        }
        stmt.bindLong(14, entity.getIsFocus());
 
        String content = entity.getContent();
        if (content != null) {
            stmt.bindString(15, content);
        }
 
        String jumpType = entity.getJumpType();
        if (jumpType != null) {
            stmt.bindString(16, jumpType);
        }
 
        String jumpContent = entity.getJumpContent();
        if (jumpContent != null) {
            stmt.bindString(17, jumpContent);
        }
        stmt.bindLong(18, entity.getDecorationId());
        stmt.bindLong(19, entity.getType());
 
        String ownerId = entity.getOwnerId();
        if (ownerId != null) {
            stmt.bindString(20, ownerId);
        }
    }


    // Reads the primary key from column 0.
    @Override
    public final Long readKey(Cursor cursor, int offset) {
        // Yields null rather than 0 for a NULL id, so "no key" stays distinct from id 0.
        return cursor.isNull(0) ? null : cursor.getLong(0);
    }    

    // Reads a whole entity from the cursor row.
    @Override
    public final Notice readEntity(Cursor cursor, int offset) {
        // Delegates to the static builder, which reads fixed column positions 0 to 19.
        return readEntity(cursor);
    }

    /**
     * Builds the Notice through its all-fields constructor, whose parameter order must match the
     * column order. A NULL TEXT column becomes null, while NOT NULL integer columns are read
     * as-is. For example, a row with POST_TIME NULL and TYPE 2 gives postTime null and type 2.
     */
    private static Notice readEntity(Cursor cursor) {
        Notice entity = new Notice( //
            cursor.isNull(0) ? null : cursor.getLong(0), // id
            cursor.isNull(1) ? null : cursor.getString(1), // msgId
            cursor.isNull(2) ? null : cursor.getString(2), // contentType
            cursor.isNull(3) ? null : cursor.getString(3), // contentId
            cursor.isNull(4) ? null : cursor.getString(4), // subjectType
            cursor.isNull(5) ? null : cursor.getString(5), // uid
            cursor.isNull(6) ? null : cursor.getString(6), // nickName
            cursor.isNull(7) ? null : cursor.getString(7), // uAvatar
            cursor.isNull(8) ? null : cursor.getString(8), // tag
            cursor.getLong(9), // vipInfoId
            cursor.isNull(10) ? null : cursor.getString(10), // thumb
            cursor.isNull(11) ? null : cursor.getString(11), // commentContent
            cursor.isNull(12) ? null : cursor.getString(12), // postTime
            cursor.getInt(13), // isFocus
            cursor.isNull(14) ? null : cursor.getString(14), // content
            cursor.isNull(15) ? null : cursor.getString(15), // jumpType
            cursor.isNull(16) ? null : cursor.getString(16), // jumpContent
            cursor.getLong(17), // decorationId
            cursor.getInt(18), // type
            cursor.isNull(19) ? null : cursor.getString(19) // ownerId
        );
        return entity;
    }
    
    // Stores the row id assigned on insert as the entity's id.
    @Override
    protected final Long updateKeyAfterInsert(Notice entity, long rowId) {
        ((Notice) entity).setId(rowId);
        // The row id is stored as the id and returned as the key. Row id 12 sets id to 12 and
        // returns 12L.
        return rowId;
    }

    // Whether the entity already has a primary key.
    @Override
    public final boolean hasKey(Notice entity) {
        // Only a null id means no key; 0 is treated as a real key.
        return ((Notice) entity).getId() != null;
    }
    
    // Returns the entity's primary key, or null for a null entity.
    @Override
    public final Long getKey(Notice entity) {
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }
    
    /**
     * After the base class registers the entity, the session goes in through setDaoSession. With a
     * null session the entity receives null.
     */
    @Override
    protected final void attachEntity(Notice entity) {
        super.attachEntity(entity);
        entity.setDaoSession(daoSession);
    }

    /**
     * Overwrites every field of an existing Notice from the same columns the constructor path
     * uses. Both readers must change together when the layout changes.
     */
    @Override
    protected final void readEntity(Cursor cursor, Notice entity, int offset) {
        entity.setId(cursor.isNull(0) ? null : cursor.getLong(0));
        entity.setMsgId(cursor.isNull(1) ? null : cursor.getString(1));
        entity.setContentType(cursor.isNull(2) ? null : cursor.getString(2));
        entity.setContentId(cursor.isNull(3) ? null : cursor.getString(3));
        entity.setSubjectType(cursor.isNull(4) ? null : cursor.getString(4));
        entity.setUid(cursor.isNull(5) ? null : cursor.getString(5));
        entity.setNickName(cursor.isNull(6) ? null : cursor.getString(6));
        entity.setUAvatar(cursor.isNull(7) ? null : cursor.getString(7));
        entity.setTag(cursor.isNull(8) ? null : cursor.getString(8));
        entity.setVipInfoId(cursor.getLong(9));
        entity.setThumb(cursor.isNull(10) ? null : cursor.getString(10));
        entity.setCommentContent(cursor.isNull(11) ? null : cursor.getString(11));
        entity.setPostTime(cursor.isNull(12) ? null : cursor.getString(12));
        entity.setIsFocus(cursor.getInt(13));
        entity.setContent(cursor.isNull(14) ? null : cursor.getString(14));
        entity.setJumpType(cursor.isNull(15) ? null : cursor.getString(15));
        entity.setJumpContent(cursor.isNull(16) ? null : cursor.getString(16));
        entity.setDecorationId(cursor.getLong(17));
        entity.setType(cursor.getInt(18));
        entity.setOwnerId(cursor.isNull(19) ? null : cursor.getString(19));
    }

    /**
     * A constant true, which tells the greenDAO base class that Notice entities may be updated
     * through this DAO.
     */
    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }

}
