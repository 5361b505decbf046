/*
 * Maps TDefGate entities to rows of t_def_gate for greenDAO. It creates and drops the table, adds
 * the columns that later schema versions need, binds entity fields into insert and update
 * statements, and reads rows back from cursors. Properties, the CREATE TABLE order, the bind
 * indexes and the cursor offsets all share one column position: column i is bound at index i+1 and
 * read at offset+i, so adding a column means changing all of them together. The id is an
 * autoincrement row id that greenDAO writes back into the entity after insert.
 */
package com.evtetec.smarthome.database;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

public class TDefGateDao extends AbstractDao<TDefGate, Long> {

    public static final String TABLENAME = "t_def_gate";

    /**
     * Properties of entity TDefGate.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * true marks this property as the primary key, stored in the _id column.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property Home_id = new Property(1, String.class, "home_id", false, "HOME_ID");
        public final static Property Home_name = new Property(2, String.class, "home_name", false, "HOME_NAME");
        public final static Property Gate_id = new Property(3, String.class, "gate_id", false, "GATE_ID");
        public final static Property Gate_name = new Property(4, String.class, "gate_name", false, "GATE_NAME");
        public final static Property Ssid = new Property(5, String.class, "ssid", false, "SSID");
        public final static Property Sn = new Property(6, String.class, "sn", false, "SN");
        public final static Property Type = new Property(7, Integer.class, "type", false, "TYPE");
    }


    public TDefGateDao(DaoConfig config) {
        super(config);
    }

    public TDefGateDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /**
     * Creates the underlying database table.
     */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        // HOME_ID is UNIQUE, so a home has at most one default gate row; SSID, SN and TYPE carry
        // no NOT NULL and may hold NULL.
        db.execSQL("CREATE TABLE " + constraint + "'" + TABLENAME + "' (" +
                "'_id' INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: id
                "'HOME_ID' TEXT NOT NULL UNIQUE ," + // 1: home_id
                "'HOME_NAME' TEXT NOT NULL ," + // 2: home_name
                "'GATE_ID' TEXT NOT NULL ," + // 3: gate_id
                "'GATE_NAME' TEXT NOT NULL ," + // 4: gate_name
                "'SSID' TEXT ," + // 5: ssid
                "'SN' TEXT ," + // 6: sn
                "'TYPE' INTEGER  " + // 7: type
                ");");
    }

    /**
     * Drops the underlying database table.
     */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'" + TABLENAME + "'";
        db.execSQL(sql);
    }

    // Adds the SSID column to an existing table.
    public static void alterSSID(SQLiteDatabase db) {
        // SQLite rejects ADD COLUMN for a column name that already exists, so this must run only
        // on tables without SSID; DaoMaster calls it only from the 1000 upgrade case.
        db.execSQL("ALTER TABLE " + TABLENAME + " ADD COLUMN SSID TEXT");
    }

    public static void alterSnAndType(SQLiteDatabase db) {
        // Follows the same rule as alterSSID: DaoMaster calls it only from the 1000 and 1001
        // upgrade cases.
        db.execSQL("ALTER TABLE " + TABLENAME + " ADD COLUMN SN TEXT");
        db.execSQL("ALTER TABLE " + TABLENAME + " ADD COLUMN TYPE INTEGER");
    }

    /** @inheritdoc */
    @Override
    protected void bindValues(SQLiteStatement stmt, TDefGate entity) {
        // Clearing first means a skipped optional column is bound as NULL rather than keeping a
        // value from an earlier use of the statement.
        stmt.clearBindings();

        Long id = entity.getId();
        // A null id is left unbound, so SQLite assigns the next autoincrement value.
        if (id != null) {
            stmt.bindLong(1, id);
        }
        // These four columns are NOT NULL, and Android's bindString throws on a null value, so the
        // entity must carry all four strings.
        stmt.bindString(2, entity.getHome_id());
        stmt.bindString(3, entity.getHome_name());
        stmt.bindString(4, entity.getGate_id());
        stmt.bindString(5, entity.getGate_name());
        String ssid = entity.getSsid();
        if (ssid != null) {
            stmt.bindString(6, ssid);
        }
        String sn = entity.getSn();
        if (sn != null) {
            stmt.bindString(7, sn);
        }
        stmt.bindLong(8, entity.getType());
    }

    /** @inheritdoc */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        // The offset lets the entity start at any column of a wider cursor; the key is its first
        // column.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    /** @inheritdoc */
    @Override
    public TDefGate readEntity(Cursor cursor, int offset) {
        TDefGate entity = new TDefGate( //
                cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
                cursor.getString(offset + 1), // home_id
                cursor.getString(offset + 2), // home_name
                cursor.getString(offset + 3), // gate_id
                cursor.getString(offset + 4), // gate_name
                cursor.getString(offset + 5), // ssid
                cursor.getString(offset + 6),  // sn
                cursor.getInt(offset + 7) // type
        );
        return entity;
    }

    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, TDefGate entity, int offset) {
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setHome_id(cursor.getString(offset + 1));
        entity.setHome_name(cursor.getString(offset + 2));
        entity.setGate_id(cursor.getString(offset + 3));
        entity.setGate_name(cursor.getString(offset + 4));
        entity.setSsid(cursor.getString(offset + 5));
        entity.setSn(cursor.getString(offset + 6));
        entity.setType(cursor.getInt(offset + 7));
    }

    /** @inheritdoc */
    @Override
    protected Long updateKeyAfterInsert(TDefGate entity, long rowId) {
        // Copies SQLite's new row id into the entity so that a later updateDefGate can find the
        // row by id.
        entity.setId(rowId);
        return rowId;
    }

    /** @inheritdoc */
    @Override
    public Long getKey(TDefGate entity) {
        return entity != null ? entity.getId() : null;
    }

    /** @inheritdoc */
    @Override
    protected boolean isEntityUpdateable() {
        // Returning true allows update on this entity type, which DBHelper.updateDefGate relies
        // on.
        return true;
    }
}
