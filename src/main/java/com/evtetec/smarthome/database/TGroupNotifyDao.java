/*
 * Maps TGroupNotify to the SQLite table t_group_notify for greenDAO. The static createTable and
 * dropTable build and remove the schema, bindValues copies an entity into a prepared statement,
 * the readEntity and readKey methods rebuild values from a cursor row, and updateKeyAfterInsert
 * puts the new row id back into the entity. Column positions must agree everywhere: ordinal 0 is
 * _id, 1 is GROUP_ID and 2 is GROUP_NOTIFY, in Properties, in CREATE TABLE and in every bind and
 * read index.
 */
package com.evtetec.smarthome.database;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/**
 * DAO for t_group_notify: the hash of the last group notice read, per group.
 */
public class TGroupNotifyDao extends AbstractDao<TGroupNotify, Long> {

    public static final String TABLENAME = "t_group_notify";

    /**
     * Properties of entity TGroupNotify. The first Property argument is the column ordinal.
     */
    public static class Properties {
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property Group_Id = new Property(1, String.class, "group_id", false, "GROUP_ID");
        public final static Property Group_Notify = new Property(2, String.class, "group_notify", false, "GROUP_NOTIFY");
    }

    public TGroupNotifyDao(DaoConfig config) {
        super(config);
    }

    public TGroupNotifyDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /**
     * Creates the underlying database table.
     */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        // With ifNotExists true the statement becomes CREATE TABLE IF NOT EXISTS 't_group_notify'
        // (...), so running it on a database that already has the table does nothing instead of
        // failing.
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        db.execSQL("CREATE TABLE " + constraint + "'" + TABLENAME + "' (" +
                "'_id' INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: id
                "'GROUP_ID' TEXT ," + // 1: group_id
                "'GROUP_NOTIFY' TEXT " + // 2: group_notify
                ");");
    }

    /**
     * Drops the underlying database table.
     */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        db.execSQL("DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'" + TABLENAME + "'");
    }

    @Override
    protected void bindValues(SQLiteStatement stmt, TGroupNotify entity) {
        // Statements are reused, so clearing first makes every field skipped below bind as NULL
        // rather than keep the value from the previous entity.
        stmt.clearBindings();
        Long id = entity.getId();
        // SQLite bind positions start at 1 while cursor columns start at 0, so position 1 here is
        // column 0. A null id leaves _id NULL, which lets AUTOINCREMENT choose the key.
        if (id != null) {
            stmt.bindLong(1, id);
        }
        String group_id = entity.getGroup_id();
        if (group_id != null) {
            stmt.bindString(2, group_id);
        }
        String group_notify = entity.getGroup_notify();
        if (group_notify != null) {
            stmt.bindString(3, group_notify);
        }
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // offset is where this entity's columns start in the cursor, which is 0 unless other
        // columns come first.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    @Override
    public TGroupNotify readEntity(Cursor cursor, int offset) {
        return new TGroupNotify( //
                cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
                cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // group_id
                cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2) // group_notify
        );
    }

    @Override
    public void readEntity(Cursor cursor, TGroupNotify entity, int offset) {
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setGroup_id(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setGroup_notify(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
    }

    @Override
    protected Long updateKeyAfterInsert(TGroupNotify entity, long rowId) {
        entity.setId(rowId);
        return rowId;
    }

    @Override
    public Long getKey(TGroupNotify entity) {
        return entity != null ? entity.getId() : null;
    }

    @Override
    protected boolean isEntityUpdateable() {
        // True because TGroupNotify has a setter for its key, so the id produced by an insert can
        // be written back into the object.
        return true;
    }
}
