package com.evtetec.smarthome.database;

import android.database.sqlite.SQLiteDatabase;

/**
 * The table of organisation groups that older schema versions had; the upgrades only drop it.
 */
public class TOrgGroupDao {

    public static final String TABLENAME = "t_org_group";

    /**
     * Drops the underlying database table.
     */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        db.execSQL("DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'" + TABLENAME + "'");
    }
}
