package com.valrevex.dcec.db.mod.notifi;

import android.content.ContentValues;
import android.content.Context;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import org.litepal.tablemanager.Connector;

import java.util.ArrayList;
import java.util.List;

/**
 * The notification cleaner's app list, kept in the app database: one row per launcher activity
 * added, with the number of the app's notifications cleaned.
 */
public class NotifiAppManager {
    private static final String TABLE_NOTIFI_APP = "notifi_app";
    private static final String COLUMN_PACKAGE_NAME = "package_name";
    private static final String COLUMN_APP_NAME = "app_name";
    private static final String COLUMN_CLEANED = "cleaned";

    private final PackageManager packageManager;
    private final SQLiteDatabase database;

    public NotifiAppManager(Context context) {
        packageManager = context.getPackageManager();
        database = Connector.getDatabase();
        database.execSQL("CREATE TABLE IF NOT EXISTS " + TABLE_NOTIFI_APP + " (" + COLUMN_PACKAGE_NAME
                + " TEXT NOT NULL, " + COLUMN_APP_NAME + " TEXT, " + COLUMN_CLEANED + " INTEGER NOT NULL DEFAULT 0)");
    }

    /**
     * Stores each app under its application label. Apps before one whose package can't be found
     * stay stored.
     */
    public void addApps(List<ResolveInfo> apps) throws PackageManager.NameNotFoundException {
        for (ResolveInfo info : apps) {
            String packageName = info.activityInfo.packageName;
            CharSequence label = packageManager.getApplicationLabel(packageManager.getApplicationInfo(packageName, 0));
            ContentValues values = new ContentValues();
            values.put(COLUMN_PACKAGE_NAME, packageName);
            values.put(COLUMN_APP_NAME, label.toString());
            database.insert(TABLE_NOTIFI_APP, null, values);
        }
    }

    /**
     * Stored apps, in the order they were added.
     */
    public List<SCNotifiAppInfo> getApps() {
        List<SCNotifiAppInfo> apps = new ArrayList<SCNotifiAppInfo>();
        Cursor cursor = database.query(TABLE_NOTIFI_APP, new String[]{COLUMN_PACKAGE_NAME, COLUMN_APP_NAME, COLUMN_CLEANED},
                null, null, null, null, "rowid");
        try {
            while (cursor.moveToNext()) {
                apps.add(new SCNotifiAppInfo(cursor.getString(0), cursor.getString(1), cursor.getInt(2)));
            }
        } finally {
            cursor.close();
        }
        return apps;
    }

    /**
     * Removes every stored row of each app's package.
     */
    public void removeApps(List<SCNotifiAppInfo> apps) {
        for (SCNotifiAppInfo app : apps) {
            database.delete(TABLE_NOTIFI_APP, COLUMN_PACKAGE_NAME + " = ?", new String[]{app.getPackageName()});
        }
    }

    /**
     * Counts one cleaned notification for the package; false when the package isn't stored.
     */
    public boolean countCleaned(String packageName) {
        SQLiteStatement statement = database.compileStatement("UPDATE " + TABLE_NOTIFI_APP + " SET " + COLUMN_CLEANED
                + " = " + COLUMN_CLEANED + " + 1 WHERE " + COLUMN_PACKAGE_NAME + " = ?");
        statement.bindString(1, packageName);
        try {
            return statement.executeUpdateDelete() > 0;
        } finally {
            statement.close();
        }
    }
}
