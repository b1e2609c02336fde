/*
 * Gives read access to a prebuilt SQLite database of junk-file patterns: app caches, residual
 * files of removed apps, ad caches and APK paths. On first use the constructor extracts junks.7z
 * from the assets into the app's databases directory before any query opens the database. Each
 * query method holds one shared lock, opens the readable database, maps the rows into AppCache or
 * ResidualJunk objects, a map or a list, and closes the database before returning. A query that
 * matches no rows returns null rather than an empty collection. onCreate and onUpgrade define the
 * same four tables and columns that the queries read.
 */
package com.valrevex.dcec.db.mod.junkclean.db;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.hzy.lib7z.Un7Zip;
import com.peldavex.lhku.util.log.AppLog;
import com.valrevex.dcec.db.mod.junkclean.type.AppCache;
import com.valrevex.dcec.db.mod.junkclean.type.ResidualJunk;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;

public class JunkDbHelper extends SQLiteOpenHelper {
    /**
     * Static, so the existence check and extraction are serialized across instances, and a helper
     * built while another is extracting waits, then finds the file.
     */
    private static final Object initLock = new Object();
    /**
     * One lock for all instances, so queries never overlap, and a query cannot close the database
     * while another is still reading it.
     */
    private static final Object queryLock = new Object();
    private Context appContext;

    public JunkDbHelper(Context context) {
        // The application context is kept so the helper can outlive the caller's context; the
        // schema version is 1.
        super(context.getApplicationContext(), "junks.db", null, 1);
        appContext = context.getApplicationContext();
        synchronized (initLock) {
            try {
                // Points to the path SQLiteOpenHelper will open for "junks.db" under the app's
                // databases directory.
                File databaseFile = context.getDatabasePath("junks.db");
                boolean dbExist = databaseFile.exists();
                AppLog.log("JunkDbHelper", "db path:" + databaseFile.getAbsolutePath() + ", exist:" + dbExist);
                if (!dbExist) {
                    // The prebuilt database ships as a 7z archive in the assets
                    File dir = new File(databaseFile.getParent());
                    AppLog.log("JunkDbHelper", "dir:" + dir.getAbsolutePath());
                    if (!dir.exists()) {
                        dir.mkdirs();
                    }
                    long start = System.currentTimeMillis();
                    // Extracts into the databases directory itself; if extraction throws, the
                    // stack trace is printed and construction still completes.
                    Un7Zip.extractAssets(context, "junks.7z", dir.getAbsolutePath());
                    AppLog.log("JunkDbHelper", "extract junks cost:" + (System.currentTimeMillis() - start) + "ms");
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Pages through residual entries using SQLite's "offset,limit" LIMIT form; offset 20 and limit
     * 10 give "20,10", which skips 20 rows and returns up to 10.
     */
    public List<ResidualJunk> queryResidualJunks(int offset, int limit) {
        synchronized (queryLock) {
            SQLiteDatabase database = getReadableDatabase();
            Cursor cursor = database.query("residual_junks", new String[]{"app_name", "pkg_names", "residual_junk_path"}, null, null, null, null, null, String.valueOf(offset) + "," + String.valueOf(limit));
            // An empty page returns null, which callers can take as the end of paging.
            if (cursor == null || !cursor.moveToFirst()) {
                if (cursor != null) {
                    cursor.close();
                }
                // The database is closed after every query, and the next call reopens it through
                // getReadableDatabase.
                database.close();
                return null;
            }
            List<ResidualJunk> list = new ArrayList<>();
            do {
                String pkgs = cursor.getString(cursor.getColumnIndex("pkg_names"));
                String name = cursor.getString(cursor.getColumnIndex("app_name"));
                String path = cursor.getString(cursor.getColumnIndex("residual_junk_path"));
                List<String> pkgList = new ArrayList<>();
                try {
                    // pkg_names holds a JSON array of package names; if parsing fails, the trace
                    // is printed and the entry is still added with whatever names were read.
                    JSONArray array = new JSONArray(pkgs);
                    for (int i = 0; i < array.length(); i++) {
                        pkgList.add(array.optString(i));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                list.add(new ResidualJunk(appContext, pkgList, name, path));
            } while (cursor.moveToNext());
            if (cursor != null) {
                cursor.close();
            }
            database.close();
            return list;
        }
    }

    /**
     * Keyed by ad_path and mapped to ad_name; rows that share a path keep the last name read.
     */
    public Map<String, String> queryAdCaches() {
        synchronized (queryLock) {
            SQLiteDatabase database = getReadableDatabase();
            Cursor cursor = database.query("ad_cache", new String[]{"ad_name", "ad_path"}, null, null, null, null, null, null);
            if (cursor == null || !cursor.moveToFirst()) {
                if (cursor != null) {
                    cursor.close();
                }
                database.close();
                return null;
            }
            Map<String, String> map = new HashMap<>();
            do {
                String name = cursor.getString(cursor.getColumnIndex("ad_name"));
                String path = cursor.getString(cursor.getColumnIndex("ad_path"));
                map.put(path, name);
            } while (cursor.moveToNext());
            if (cursor != null) {
                cursor.close();
            }
            database.close();
            return map;
        }
    }

    /**
     * Looks up cache rules only for the given installed packages and returns them keyed by package
     * name.
     */
    public Map<String, AppCache> queryAppCaches(List<PackageInfo> packages) {
        synchronized (queryLock) {
            SQLiteDatabase database = getReadableDatabase();
            StringBuilder sb = new StringBuilder();
            String[] args = new String[packages.size()];
            // Builds one "pkg_name = ?" term per package, joined by OR, with a matching bound
            // argument; three packages give "pkg_name = ? OR pkg_name = ? OR pkg_name = ?".
            for (int i = 0; i < packages.size(); i++) {
                if (i != 0) {
                    sb.append(" OR ");
                }
                sb.append("pkg_name")
                        .append(" = ")
                        .append("?");
                args[i] = packages.get(i).packageName;
            }
            AppLog.log("JunkDbHelper", "readAppCaches selection:" + sb.toString());
            Cursor cursor = database.query("app_cache", new String[]{"app_name", "pkg_name", "has_reg", "app_cache_path"}, sb.toString(), args, null, null, null, null);
            if (cursor == null || !cursor.moveToFirst()) {
                if (cursor != null) {
                    cursor.close();
                }
                database.close();
                return null;
            }
            Map<String, AppCache> map = new HashMap<>();
            do {
                String pkg = cursor.getString(cursor.getColumnIndex("pkg_name"));
                String name = cursor.getString(cursor.getColumnIndex("app_name"));
                String cachePath = cursor.getString(cursor.getColumnIndex("app_cache_path"));
                // has_reg is true only when the stored value is exactly 1.
                boolean hasReg = cursor.getInt(cursor.getColumnIndex("has_reg")) == 1;
                AppCache cache = new AppCache(appContext, pkg, name, 1, hasReg);
                try {
                    // app_cache_path is a JSON array of paths, appended to the cache's cachePaths;
                    // if parsing fails, the package keeps whatever paths were added before the
                    // error.
                    JSONArray cacheArray = new JSONArray(cachePath);
                    for (int j = 0; j < cacheArray.length(); j++) {
                        cache.cachePaths.add(cacheArray.optString(j));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // If several rows share a package name, the last row read replaces the earlier
                // ones.
                map.put(pkg, cache);
            } while (cursor.moveToNext());
            if (cursor != null) {
                cursor.close();
            }
            database.close();
            return map;
        }
    }

    /**
     * Returns every stored APK path pattern, or null if the table is empty.
     */
    public List<String> queryApkPaths() {
        synchronized (queryLock) {
            SQLiteDatabase database = getReadableDatabase();
            Cursor cursor = database.query("apk", new String[]{"apk_path"}, null, null, null, null, null, null);
            if (cursor == null || !cursor.moveToFirst()) {
                if (cursor != null) {
                    cursor.close();
                }
                database.close();
                return null;
            }
            List<String> list = new ArrayList<>();
            do {
                list.add(cursor.getString(cursor.getColumnIndex("apk_path")));
            } while (cursor.moveToNext());
            if (cursor != null) {
                cursor.close();
            }
            database.close();
            return list;
        }
    }

    /**
     * SQLiteOpenHelper calls this only when it creates the database file itself, which yields
     * these four tables with no rows.
     */
    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE app_cache(id INTEGER PRIMARY KEY,app_name TEXT,pkg_name TEXT,has_reg INTEGER,app_cache_path TEXT)");
        db.execSQL("CREATE TABLE residual_junks(id INTEGER PRIMARY KEY,app_name TEXT,pkg_names TEXT,residual_junk_path TEXT)");
        db.execSQL("CREATE TABLE ad_cache(id INTEGER PRIMARY KEY,ad_name TEXT,ad_path TEXT)");
        db.execSQL("CREATE TABLE apk(id INTEGER PRIMARY KEY,apk_path TEXT)");
    }

    /**
     * Drops and recreates all four tables empty, discarding stored rows; it runs only when the
     * opened file reports a version below 1.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        db.execSQL("DROP TABLE IF EXISTS app_cache");
        db.execSQL("DROP TABLE IF EXISTS residual_junks");
        db.execSQL("DROP TABLE IF EXISTS ad_cache");
        db.execSQL("DROP TABLE IF EXISTS apk");
        onCreate(db);
    }
}
