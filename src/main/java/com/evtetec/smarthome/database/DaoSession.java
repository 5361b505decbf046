/*
 * Holds one DAO per entity type for a single session, and builds each from a cloned config so that
 * its identity cache belongs to this session only. DBHelper takes the three DAOs from here once
 * and keeps them.
 */
package com.evtetec.smarthome.database;

import android.database.sqlite.SQLiteDatabase;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.AbstractDaoSession;
import de.greenrobot.dao.identityscope.IdentityScopeType;
import de.greenrobot.dao.internal.DaoConfig;

import java.util.Map;

public class DaoSession extends AbstractDaoSession {

    private final DaoConfig tDefGateDaoConfig;
    private final DaoConfig tUserDeviceConfig;
    private final DaoConfig tGroupNotifConfig;

    private final TDefGateDao tDefGateDao;
    private final TUserDeviceDao tUserDeviceDao;
    private final TGroupNotifyDao tGroupNotifyDao;

    public DaoSession(SQLiteDatabase db, IdentityScopeType type, Map<Class<? extends AbstractDao<?, ?>>, DaoConfig>
            daoConfigMap) {
        super(db);

        // Cloning leaves the master's shared config untouched, and initIdentityScope then gives
        // this copy its own cache of the requested type.
        tDefGateDaoConfig = daoConfigMap.get(TDefGateDao.class).clone();
        tDefGateDaoConfig.initIdentityScope(type);

        tDefGateDao = new TDefGateDao(tDefGateDaoConfig, this);

        // Registering lets the base session send entity-level calls for TDefGate to this DAO.
        registerDao(TDefGate.class, tDefGateDao);

        tUserDeviceConfig = daoConfigMap.get(TUserDeviceDao.class).clone();
        tUserDeviceConfig.initIdentityScope(type);

        tUserDeviceDao = new TUserDeviceDao(tUserDeviceConfig, this);

        registerDao(TUserDevice.class, tUserDeviceDao);

        tGroupNotifConfig = daoConfigMap.get(TGroupNotifyDao.class).clone();
        tGroupNotifConfig.initIdentityScope(type);

        tGroupNotifyDao = new TGroupNotifyDao(tGroupNotifConfig, this);

        registerDao(TGroupNotify.class, tGroupNotifyDao);
    }

    /**
     * Empties the in-memory identity caches only; rows in the database are not deleted.
     */
    public void clear() {
        tDefGateDaoConfig.getIdentityScope().clear();
        tUserDeviceConfig.getIdentityScope().clear();
        tGroupNotifConfig.getIdentityScope().clear();
    }

    public TDefGateDao getTDefGateDao() {
        return tDefGateDao;
    }

    public TUserDeviceDao getTUserDeviceDao() {
        return tUserDeviceDao;
    }

    public TGroupNotifyDao getTGroupNotifyDao() {
        return tGroupNotifyDao;
    }
}
