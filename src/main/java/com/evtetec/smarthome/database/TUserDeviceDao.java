/*
 * Stores the TUserDevice pairs of login name and MAC address in the table t_user_device through
 * greenDAO. Static helpers create and drop the table; the overridden hooks bind an entity's fields
 * into a statement in column order, rebuild an entity or just its key from a cursor, and copy the
 * generated row id into the entity after an insert. Nothing here keeps a pair unique: inserting
 * the same login name and MAC twice gives two rows with different ids.
 */
package com.evtetec.smarthome.database;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/**
 * DAO for t_user_device: the devices (MAC addresses) a login name has already reported.
 */
public class TUserDeviceDao extends AbstractDao<TUserDevice, Long> {

    public static final String TABLENAME = "t_user_device";

    /**
     * Properties of entity TUserDevice. The first Property argument is the column ordinal.
     */
    public static class Properties {
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property Login_name = new Property(1, String.class, "login_name", false, "LOGIN_NAME");
        public final static Property Mac = new Property(2, String.class, "mac", false, "MAC");
    }

    public TUserDeviceDao(DaoConfig config) {
        super(config);
    }

    public TUserDeviceDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /**
     * Creates the underlying database table.
     */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        db.execSQL("CREATE TABLE " + constraint + "'" + TABLENAME + "' (" +
                "'_id' INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: id
                "'LOGIN_NAME' TEXT ," + // 1: login_name
                "'MAC' TEXT " + // 2: mac
                ");");
    }

    /**
     * Drops the underlying database table.
     */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        db.execSQL("DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'" + TABLENAME + "'");
    }

    @Override
    protected void bindValues(SQLiteStatement stmt, TUserDevice entity) {
        // Clearing the statement means a null login_name or mac is written as NULL, not as the
        // string bound for the last entity.
        stmt.clearBindings();
        Long id = entity.getId();
        // Leaving position 1 unbound for a new entity stores NULL in _id, and SQLite then assigns
        // the next AUTOINCREMENT key.
        if (id != null) {
            stmt.bindLong(1, id);
        }
        String login_name = entity.getLogin_name();
        if (login_name != null) {
            stmt.bindString(2, login_name);
        }
        String mac = entity.getMac();
        if (mac != null) {
            stmt.bindString(3, mac);
        }
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    @Override
    public TUserDevice readEntity(Cursor cursor, int offset) {
        // Uses the three-argument constructor with id, login_name and mac read from columns
        // offset, offset+1 and offset+2; any SQL NULL becomes a Java null.
        return new TUserDevice( //
                cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
                cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // login_name
                cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2) // mac
        );
    }

    @Override
    public void readEntity(Cursor cursor, TUserDevice entity, int offset) {
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setLogin_name(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setMac(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
    }

    @Override
    protected Long updateKeyAfterInsert(TUserDevice entity, long rowId) {
        // Called after an insert with the row id SQLite returned; storing it lets later updates
        // and deletes of the same object find its row.
        entity.setId(rowId);
        return rowId;
    }

    @Override
    public Long getKey(TUserDevice entity) {
        return entity != null ? entity.getId() : null;
    }

    @Override
    protected boolean isEntityUpdateable() {
        return true;
    }
}
