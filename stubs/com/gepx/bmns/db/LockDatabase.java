// Stand-in for the app-lock module's database; here one table of locked packages that nothing here fills. A real app lock would outgrow all of the app's calls (see README).
package com.gepx.bmns.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * The lock module's database: one table of locked package names. init opens it, so the table
 * exists from the start.
 */
public class LockDatabase extends SQLiteOpenHelper {
    private static final String DB_NAME = "app_lock.db";
    private static final int DB_VERSION = 1;
    private static final String TABLE_LOCKED_APP = "locked_app";
    private static final String COLUMN_PACKAGE_NAME = "package_name";

    private static LockDatabase instance;

    private LockDatabase(Context context) {
        super(context, DB_NAME, null, DB_VERSION);
    }

    public static synchronized void init(Context context) {
        if (instance == null) {
            instance = new LockDatabase(context.getApplicationContext());
            instance.getWritableDatabase();
        }
    }

    /**
     * Locked package names, in the order they were added.
     */
    public static List<String> getLockedPackages() {
        List<String> packages = new ArrayList<>();
        Cursor cursor = instance.getReadableDatabase().query(TABLE_LOCKED_APP,
                new String[]{COLUMN_PACKAGE_NAME}, null, null, null, null, "rowid");
        try {
            while (cursor.moveToNext()) {
                packages.add(cursor.getString(0));
            }
        } finally {
            cursor.close();
        }
        return packages;
    }

    public static void removePackage(String packageName) {
        instance.getWritableDatabase().delete(TABLE_LOCKED_APP, COLUMN_PACKAGE_NAME + " = ?",
                new String[]{packageName});
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE " + TABLE_LOCKED_APP + " (" + COLUMN_PACKAGE_NAME + " TEXT PRIMARY KEY)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_LOCKED_APP);
        onCreate(db);
    }
}
