/*
 * Registers the four DAO classes, builds the schema for them and hands out DaoSession objects that
 * share this master's database and per-DAO configs. An OpenHelper subclass calls createAllTables
 * on a fresh database. DevOpenHelper rebuilds every table when the stored version differs from
 * SCHEMA_VERSION, which erases all their rows.
 */
package com.sylario.tutuenglish.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import org.greenrobot.greendao.AbstractDaoMaster;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseOpenHelper;
import org.greenrobot.greendao.database.StandardDatabase;
import org.greenrobot.greendao.identityscope.IdentityScopeType;

/**
 * Master of DAO (schema version 1): knows all DAOs, creates and drops their tables and opens
 * sessions.
 */
public class DaoMaster extends AbstractDaoMaster {
    /**
     * Raising this number makes the open helper run onUpgrade on an existing database.
     */
    public static final int SCHEMA_VERSION = 1;

    /** Creates underlying database table using DAOs. */
    public static void createAllTables(Database db, boolean ifNotExists) {
        AnswerDao.createTable(db, ifNotExists);
        GuideDao.createTable(db, ifNotExists);
        PartInfoDao.createTable(db, ifNotExists);
        RepeatScoreDao.createTable(db, ifNotExists);
    }

    /** Drops underlying database table using DAOs. */
    public static void dropAllTables(Database db, boolean ifExists) {
        AnswerDao.dropTable(db, ifExists);
        GuideDao.dropTable(db, ifExists);
        PartInfoDao.dropTable(db, ifExists);
        RepeatScoreDao.dropTable(db, ifExists);
    }

    public DaoMaster(SQLiteDatabase db) {
        this(new StandardDatabase(db));
    }

    public DaoMaster(Database db) {
        super(db, SCHEMA_VERSION);
        // Each registration adds a config to daoConfigMap. DaoSession looks every DAO up there, so
        // a DAO left out here makes building a session fail.
        registerDaoClass(AnswerDao.class);
        registerDaoClass(GuideDao.class);
        registerDaoClass(PartInfoDao.class);
        registerDaoClass(RepeatScoreDao.class);
    }

    public DaoSession newSession() {
        // Session scope keeps loaded entities by key, so loading the same id twice in one session
        // returns the same object.
        return new DaoSession(db, IdentityScopeType.Session, daoConfigMap);
    }

    public DaoSession newSession(IdentityScopeType type) {
        return new DaoSession(db, type, daoConfigMap);
    }

    /**
     * Calls {@link #createAllTables(Database, boolean)} in {@link #onCreate(Database)}.
     */
    public static abstract class OpenHelper extends DatabaseOpenHelper {
        public OpenHelper(Context context, String name) {
            super(context, name, SCHEMA_VERSION);
        }

        @Override
        public void onCreate(Database db) {
            createAllTables(db, false);
        }
    }

    /** WARNING: Drops all tables on upgrade! */
    public static class DevOpenHelper extends OpenHelper {
        public DevOpenHelper(Context context, String name) {
            super(context, name);
        }

        @Override
        public void onUpgrade(Database db, int oldVersion, int newVersion) {
            // Drops with IF EXISTS, so a table missing from the old database does not stop the
            // rebuild.
            dropAllTables(db, true);
            onCreate(db);
        }
    }
}
