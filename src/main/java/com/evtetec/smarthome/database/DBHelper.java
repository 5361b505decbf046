/*
 * Gives the app one lazily built access point to the smart-home SQLite database and wraps three
 * greenDAO DAOs: the default gate per home, user-device pairs, and group notices. getInstance
 * opens the database and session once and copies each DAO into the shared instance, which every
 * other method reads. Each method checks its DAO for null and then returns null or false, or does
 * nothing, instead of touching the database. Group notice text is hashed with MD5.encrypt both
 * when it is saved and when it is looked up.
 */
package com.evtetec.smarthome.database;

import android.assist.Assert;
import android.framework.E;
import android.math.MD5;

import de.greenrobot.dao.query.QueryBuilder;

import java.util.List;

public class DBHelper {
    /**
     * Published only after all three DAO fields are set; volatile lets the unsynchronized first
     * check see a fully built helper.
     */
    private static volatile DBHelper mHelper = null;

    private TDefGateDao mDefGateDao;

    private TUserDeviceDao mUserDeviceDao;

    private TGroupNotifyDao mGroupNotifyDao;

    public static DBHelper getInstance() {
        if (mHelper == null) {
            synchronized (DBHelper.class) {
                if (mHelper == null) {
                    // Filling a local first and assigning mHelper last keeps other threads from
                    // getting an instance whose DAO fields are still null.
                    DBHelper tempDBDbHelper = new DBHelper();
                    DaoSession daoSession = getDaoSession();
                    tempDBDbHelper.mDefGateDao = daoSession.getTDefGateDao();
                    tempDBDbHelper.mUserDeviceDao = daoSession.getTUserDeviceDao();
                    tempDBDbHelper.mGroupNotifyDao = daoSession.getTGroupNotifyDao();
                    mHelper = tempDBDbHelper;
                }
            }
        }
        return mHelper;
    }

    private static DaoSession getDaoSession() {
        // Opens or creates the database file db_smart_home; when the stored schema version is
        // older than CURR_SCHEMA_VERSION, DevOpenHelper runs DaoMaster's upgrade steps.
        DaoMaster.OpenHelper helper = new DaoMaster.DevOpenHelper(E.sAppContext, "db_smart_home", null);
        DaoMaster daoMaster = new DaoMaster(helper.getWritableDatabase());
        DaoSession daoSession = daoMaster.newSession();
        return daoSession;
    }

    public Long saveDefGate(TDefGate data) {
        // Returns the new row id from insert, or null when the DAO is absent; HOME_ID is UNIQUE,
        // so SQLite rejects a second gate for the same home instead of adding a row.
        return mDefGateDao != null ? mDefGateDao.insert(data) : null;
    }

    public TDefGate getDefGateByHome(String homeId) {
        TDefGate _data = null;
        if (mDefGateDao != null) {
            QueryBuilder<TDefGate> _query = mDefGateDao.queryBuilder();
            _query.where(TDefGateDao.Properties.Home_id.eq(homeId));
            List<TDefGate> _datas = _query.list();
            // Returns a gate only when exactly one row matches; no match gives null.
            if (Assert.notEmpty(_datas) && _datas.size() == 1) {
                _data = _datas.get(0);
            }
        }
        return _data;
    }

    public void updateDefGate(TDefGate data) {
        if (mDefGateDao != null) {
            mDefGateDao.update(data);
        }
    }

    public boolean hasUserDevice(String login_name, String mac) {
        boolean _return = false;
        if (mUserDeviceDao != null) {
            QueryBuilder<TUserDevice> _query = mUserDeviceDao.queryBuilder();
            // The two where calls are combined with AND, so a row must match both the login name
            // and the MAC.
            _query.where(TUserDeviceDao.Properties.Login_name.eq(login_name));
            _query.where(TUserDeviceDao.Properties.Mac.eq(mac));
            List<TUserDevice> _datas = _query.list();
            if (Assert.notEmpty(_datas)) {
                _return = true;
            }
        }
        return _return;
    }

    public Long saveUserDevice(TUserDevice userDevice) {
        // A null device is not inserted and yields null, the same result as a missing DAO.
        return userDevice != null && mUserDeviceDao != null ? mUserDeviceDao.insert(userDevice) : null;
    }

    /**
     * True only when the group's stored hash equals the hash of this text; for example, after
     * saving "A" and then "B" for group g, asking about "A" gives false because the row now holds
     * the hash of "B".
     */
    public boolean isGroupNotifyRead(String group_id, String group_notify) {
        return mGroupNotifyDao != null && getGroupNotify(group_id, group_notify) != null;
    }

    public TGroupNotify getGroupNotify(String group_id, String group_notify) {
        TGroupNotify notify = null;
        // An empty group id or null text skips the query and yields null.
        if (!Assert.isEmpty(group_id) && group_notify != null && mGroupNotifyDao != null) {
            QueryBuilder<TGroupNotify> _query = mGroupNotifyDao.queryBuilder();
            _query.where(TGroupNotifyDao.Properties.Group_Id.eq(group_id));
            // Compares against the hash because saveGroupNotify stores only MD5.encrypt of the
            // text.
            _query.where(TGroupNotifyDao.Properties.Group_Notify.eq(MD5.encrypt(group_notify)));
            List<TGroupNotify> _datas = _query.list();
            if (Assert.notEmpty(_datas)) {
                notify = _datas.get(0);
            }
        }
        return notify;
    }

    public TGroupNotify getGroupNotify(String group_id) {
        TGroupNotify notify = null;
        if (!Assert.isEmpty(group_id) && mGroupNotifyDao != null) {
            QueryBuilder<TGroupNotify> _query = mGroupNotifyDao.queryBuilder();
            _query.where(TGroupNotifyDao.Properties.Group_Id.eq(group_id));
            List<TGroupNotify> _datas = _query.list();
            if (Assert.notEmpty(_datas)) {
                notify = _datas.get(0);
            }
        }
        return notify;
    }

    public void saveGroupNotify(String group_id, String group_notify) {
        if (mGroupNotifyDao != null) {
            // Looks up by group id alone, so each group keeps one row whose hash is replaced on
            // every save instead of one row per notice.
            TGroupNotify gn = getGroupNotify(group_id);
            if (gn == null) {
                TGroupNotify tGroupNotify = new TGroupNotify();
                tGroupNotify.setGroup_id(group_id);
                tGroupNotify.setGroup_notify(MD5.encrypt(group_notify));
                mGroupNotifyDao.insert(tGroupNotify);
            } else {
                gn.setGroup_id(group_id);
                gn.setGroup_notify(MD5.encrypt(group_notify));
                mGroupNotifyDao.update(gn);
            }
        }
    }

    /**
     * Empties all three tables but keeps their schema, so the singleton and its DAOs stay usable.
     */
    public void clearOwnerTable() {
        if (mDefGateDao != null) {
            mDefGateDao.deleteAll();
        }
        if (mUserDeviceDao != null) {
            mUserDeviceDao.deleteAll();
        }
        if (mGroupNotifyDao != null) {
            mGroupNotifyDao.deleteAll();
        }
    }
}
