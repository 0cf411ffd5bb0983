/*
 * Builds and opens the greenDAO schema for ten entity tables. createAllTables and dropAllTables
 * run each DAO's static table statement, OpenHelper creates the tables when Android first creates
 * the database file, and DevOpenHelper rebuilds them on a version change. A DaoMaster instance
 * registers each DAO class into the inherited config map, and each DaoSession it returns is built
 * from that database and map.
 */
package com.fenmevia.belribex.entity;

import android.content.Context;

import org.greenrobot.greendao.AbstractDaoMaster;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseOpenHelper;
import org.greenrobot.greendao.identityscope.IdentityScopeType;

/**
 * Master of DAO: knows all DAOs.
*/
public final class DaoMaster extends AbstractDaoMaster {
    /**
     * Passed to the open helper as the database version. Raising it makes Android call onUpgrade
     * on existing databases, which for DevOpenHelper deletes all stored rows.
     */
    public static final int SCHEMA_VERSION = 1;

    /** Creates underlying database table using DAOs. */
    public static void createAllTables(Database db) {
        DecorationBeanDao.createTable(db);
        // RedDotRecordDao gets false for ifNotExists, so its CREATE TABLE has no IF NOT EXISTS,
        // like the shown one-argument versions. Call this only on a database that lacks these
        // tables, or it throws.
        RedDotRecordDao.createTable(db, false);
        LoginInfoResultDao.createTable(db);
        HeaddressBeanDao.createTable(db);
        VipPayInfoDao.createTable(db);
        ColorRecordDao.createTable(db, false);
        PollingResultDao.createTable(db);
        CardBeanDao.createTable(db);
        NoticeResultDao.createTable(db);
        VipInfoBeanDao.createTable(db);
    }
    
    /** Drops underlying database table using DAOs. */
    public static void dropAllTables(Database db) {
        DecorationBeanDao.dropTable(db);
        RedDotRecordDao.dropTable(db);
        LoginInfoResultDao.dropTable(db);
        HeaddressBeanDao.dropTable(db);
        VipPayInfoDao.dropTable(db);
        ColorRecordDao.dropTable(db);
        PollingResultDao.dropTable(db);
        CardBeanDao.dropTable(db);
        NoticeResultDao.dropTable(db);
        VipInfoBeanDao.dropTable(db);
    }
    
    /** Creates all tables when the database is first created. */
    public static abstract class OpenHelper extends DatabaseOpenHelper {
        public OpenHelper(Context context, String name) {
            super(context, name, SCHEMA_VERSION);
        }

        @Override
        public final void onCreate(Database db) {
            createAllTables(db);
        }
    }
    
    /** WARNING: Drops all table on Upgrade! */
    public static class DevOpenHelper extends OpenHelper {
        public DevOpenHelper(Context context, String name) {
            super(context, name);
        }

        @Override
        public void onUpgrade(Database db, int oldVersion, int newVersion) {
            new StringBuilder("Upgrading schema from version ").append(oldVersion).append(" to ").append(newVersion)
                    .append(" by dropping all tables");
            // Dropping must come before creating because the CREATE statements fail on tables that
            // still exist. Every stored row is lost.
            dropAllTables(db);
            createAllTables(db);
        }
    }

    public DaoMaster(Database db) {
        super(db, SCHEMA_VERSION);
        // Each registration adds a config for that DAO class to daoConfigMap, which both
        // newSession overloads pass to DaoSession.
        registerDaoClass(DecorationBeanDao.class);
        registerDaoClass(RedDotRecordDao.class);
        registerDaoClass(LoginInfoResultDao.class);
        registerDaoClass(HeaddressBeanDao.class);
        registerDaoClass(VipPayInfoDao.class);
        registerDaoClass(ColorRecordDao.class);
        registerDaoClass(PollingResultDao.class);
        registerDaoClass(CardBeanDao.class);
        registerDaoClass(NoticeResultDao.class);
        registerDaoClass(VipInfoBeanDao.class);
    }
    
    public final DaoSession newSession() {
        // Session scope caches loaded entities per session by key, so loading the same row twice
        // in one session returns the same object.
        return new DaoSession(db, IdentityScopeType.Session, daoConfigMap);
    }

    public final DaoSession newSession(IdentityScopeType type) {
        return new DaoSession(db, type, daoConfigMap);
    }
    
}
