/*
 * Defines the database schema version, creates the tables on a fresh install and upgrades older
 * files in place. OpenHelper creates all tables at the current version. DevOpenHelper's onUpgrade
 * passes the old version to updateAllTables, where a single switch case runs every step between
 * that version and the current one. The constructor registers the three DAO classes whose configs
 * each new DaoSession copies.
 */
package com.evtetec.smarthome.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import de.greenrobot.dao.AbstractDaoMaster;
import de.greenrobot.dao.identityscope.IdentityScopeType;

public class DaoMaster extends AbstractDaoMaster {

    /**
     * remember updating create table after update.
     *
     */
    public static final int SCHEMA_VERSION_1 = 1000;
    public static final int SCHEMA_VERSION_2 = 1001;
    public static final int SCHEMA_VERSION_3 = 1002;
    public static final int SCHEMA_VERSION_4 = 1003;
    public static final int SCHEMA_VERSION_5 = 1004;
    public static final int SCHEMA_VERSION_6 = 1005;
    
	/**
	 * Evaluates to 1006, one past the last named version, so a database at 1005 still runs the
	 * SCHEMA_VERSION_6 step.
	 */
	public static final int CURR_SCHEMA_VERSION = SCHEMA_VERSION_6 + 1;

    public static void createAllTables(SQLiteDatabase db, boolean ifNotExists) {
        TDefGateDao.createTable(db, ifNotExists);
        TUserDeviceDao.createTable(db, ifNotExists);
        TGroupNotifyDao.createTable(db, ifNotExists);
    }

    public static void dropAllTables(SQLiteDatabase db, boolean ifExists) {
        TDefGateDao.dropTable(db, ifExists);
        TOrgGroupDao.dropTable(db, ifExists);
        TUserDeviceDao.dropTable(db, ifExists);
        TGroupNotifyDao.dropTable(db, ifExists);
    }

    // 主动升级标签
    private static void updateAllTables(int oldVersion, SQLiteDatabase db) {
        // Each case lists every step from that version up to the current one and then breaks, so
        // exactly one case runs, and a new version needs its steps added to every earlier case as
        // well as a case of its own. For example, a database at 1001 gets SN and TYPE added and
        // the user-device and group-notice tables created, while SSID is added only in the 1000
        // case.
        switch (oldVersion) {
            case SCHEMA_VERSION_1:
            	TDefGateDao.alterSSID(db);
            	TDefGateDao.alterSnAndType(db);
            	// Passing true adds IF NOT EXISTS, so this step causes no error if the table is
            	// already there.
            	TUserDeviceDao.createTable(db, true);
            	TGroupNotifyDao.createTable(db, true);
                break;
            case SCHEMA_VERSION_2:
            	TDefGateDao.alterSnAndType(db);
            	TUserDeviceDao.createTable(db, true);
            	TGroupNotifyDao.createTable(db, true);
                break;
            case SCHEMA_VERSION_3:
            	TUserDeviceDao.createTable(db, true);
            	TGroupNotifyDao.createTable(db, true);
                break;
            case SCHEMA_VERSION_4:
            	TUserDeviceDao.createTable(db, true);
            	TGroupNotifyDao.createTable(db, true);
            	TOrgGroupDao.dropTable(db, true);
                break;
            case SCHEMA_VERSION_5:
            	TGroupNotifyDao.createTable(db, true);
                TOrgGroupDao.dropTable(db, true);
                break;
            case SCHEMA_VERSION_6:
            	TOrgGroupDao.dropTable(db, true);
            	break;
            // An unlisted version, including any newer than 1005, gets no change.
            default:
                break;
        }
    }

    /**
     * Upgrades the schema step by step from the old version.
     */
    public static class DevOpenHelper extends OpenHelper {
        public DevOpenHelper(Context context, String name, SQLiteDatabase.CursorFactory factory) {
            super(context, name, factory);
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            // Only updateAllTables runs here, so existing rows are kept; newVersion is used only
            // in the log.
            Log.i("greenDAO", "Upgrading schema from version " + oldVersion + " to " + newVersion + " by dropping all tables");
            updateAllTables(oldVersion, db);
        }
    }

    public DaoMaster(SQLiteDatabase db) {
        // Passes CURR_SCHEMA_VERSION to the base, the same version OpenHelper opens the file with.
        super(db, CURR_SCHEMA_VERSION);
        registerDaoClass(TDefGateDao.class);
        registerDaoClass(TUserDeviceDao.class);
        registerDaoClass(TGroupNotifyDao.class);
    }

    @Override
    public DaoSession newSession() {
        // With a Session identity scope, entities loaded through one session are cached by key
        // within that session.
        return new DaoSession(db, IdentityScopeType.Session, daoConfigMap);
    }

    @Override
    public DaoSession newSession(IdentityScopeType type) {
        return new DaoSession(db, type, daoConfigMap);
    }

    public static abstract class OpenHelper extends SQLiteOpenHelper {

        public OpenHelper(Context context, String name, SQLiteDatabase.CursorFactory factory) {
            super(context, name, factory, CURR_SCHEMA_VERSION);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            Log.i("greenDAO", "Creating tables for schema version " + CURR_SCHEMA_VERSION);
            // ifNotExists is false because a fresh database has no tables, so any clash raises an
            // error instead of being hidden.
            createAllTables(db, false);
        }
    }

}
