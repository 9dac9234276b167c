/*
 * Keeps a SQLite cache of scanned apps in three tables: apps, with one row per package name,
 * permissions, with one row per permission name, and app_permissions, which links the two by name
 * rather than by row id. insertApp writes one app, its permissions and its links in a single
 * transaction. The readers rebuild AppInfo objects by joining through the link table. Every public
 * method is synchronized on the one shared instance, and each delete method clears a single table,
 * so emptying the cache takes all three calls.
 */
package quarino.protection.database;

import android.content.ContentValues;
import android.content.Context;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import quarino.protection.PSApplication;
import quarino.protection.apps.AppGroup;
import quarino.protection.apps.AppInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Caches the last package scan: the apps, the permissions they request and the app-permission
 * links, joined by package and permission name. Icons are not stored; they are read again from
 * the package manager when an app is loaded.
 */
public class AppDatabase extends SQLiteOpenHelper {
    private final static String TAG = AppDatabase.class.getSimpleName();
    /**
     * Created lazily by getInstance under the class lock, so concurrent first calls still build
     * only one helper.
     */
    private static AppDatabase instance;

    /**
     * The application context from getInstance; readApp uses it to reach the package manager.
     */
    private final Context context;

    private AppDatabase(Context context) {
        // Raising this version runs onUpgrade, which drops the cache; the next scan fills it again.
        super(context, "appsDb", null, 1);
        this.context = context;
    }

    /**
     * Created on first use with the application context, and shared by all callers.
     */
    public static synchronized AppDatabase getInstance() {
        if (instance == null) {
            instance = new AppDatabase(PSApplication.getAppContext());
        }
        return instance;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // package_name is UNIQUE, so each package has at most one row; SQLiteDatabase.insert
        // reports a clash by returning -1 instead of throwing.
        final String CREATE_APPS_TABLE = "CREATE TABLE apps(" +
                "id INTEGER PRIMARY KEY AUTOINCREMENT," +
                "package_name TEXT UNIQUE," +
                "name TEXT," +
                "installer TEXT," +
                "source_dir TEXT," +
                "score INT," +
                "risk_level INT," +
                "app_type INT," +
                "camera_enabled INT," +
                "mic_enabled INT)";
        db.execSQL(CREATE_APPS_TABLE);
        // name is UNIQUE, which lets insertApp store a permission shared by several apps only once
        // by inserting with CONFLICT_IGNORE.
        final String CREATE_PERMISSIONS_TABLE = "CREATE TABLE permissions(" +
                "id INTEGER PRIMARY KEY AUTOINCREMENT," +
                "name TEXT UNIQUE," +
                "description TEXT," +
                "protection_level INT)";
        db.execSQL(CREATE_PERMISSIONS_TABLE);
        // This table has no uniqueness rule: links join by package and permission name, and the
        // row id keeps the order in which an app's permissions were inserted, which readApp sorts
        // by.
        final String CREATE_APP_PERMISSIONS_TABLE = "CREATE TABLE app_permissions(" +
                "id INTEGER PRIMARY KEY AUTOINCREMENT," +
                "package_name TEXT," +
                "permission_name TEXT)";
        db.execSQL(CREATE_APP_PERMISSIONS_TABLE);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // The tables hold only cached data, so dropping them is enough; IF EXISTS lets this run
        // even when a table is missing.
        db.execSQL("DROP TABLE IF EXISTS apps");
        db.execSQL("DROP TABLE IF EXISTS permissions");
        db.execSQL("DROP TABLE IF EXISTS app_permissions");
        onCreate(db);
    }

    /**
     * Stores the app, each of its permissions once, and one link per permission, in the order of
     * the app's list.
     */
    public synchronized void insertApp(AppInfo app) {
        SQLiteDatabase db = this.getWritableDatabase();
        // The app row, its permissions and its links commit together; an exception before
        // setTransactionSuccessful makes endTransaction roll back all of them.
        db.beginTransaction();
        try {
            ContentValues values = new ContentValues();
            values.put("package_name", app.getPackageName());
            values.put("name", app.getName());
            values.put("installer", app.getInstallerPackageName());
            values.put("source_dir", app.getSourceDir());
            values.put("score", app.getScore());
            values.put("risk_level", app.getRiskLevel());
            values.put("app_type", app.getAppType());
            values.put("camera_enabled", app.isCameraEnabled() ? 1 : 0);
            values.put("mic_enabled", app.isMicEnabled() ? 1 : 0);
            db.insert("apps", null, values);

            // A null permission list stores the app without links, and the readers return it with
            // an empty list.
            if (app.getPermissions() != null) {
                for (AppGroup permission : app.getPermissions()) {
                    ContentValues permissionValues = new ContentValues();
                    permissionValues.put("name", permission.getName());
                    permissionValues.put("description", permission.getDescription());
                    permissionValues.put("protection_level", permission.getProtectionLevel());
                    // CONFLICT_IGNORE keeps the first description and protection level stored
                    // under a name; a later app with the same permission leaves that row
                    // unchanged.
                    db.insertWithOnConflict("permissions", null, permissionValues, SQLiteDatabase.CONFLICT_IGNORE);

                    ContentValues link = new ContentValues();
                    link.put("package_name", app.getPackageName());
                    link.put("permission_name", permission.getName());
                    // One link per list entry, so a name listed twice for an app gives two links
                    // and comes back twice from readApp.
                    db.insert("app_permissions", null, link);
                }
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    /**
     * Every stored app with its permissions, in the order they were inserted.
     */
    public synchronized List<AppInfo> getApps() {
        List<AppInfo> apps = new ArrayList<>();
        // Ordering by id returns apps in insertion order; readApp runs one more query per app for
        // its permissions.
        Cursor cursor = this.getReadableDatabase().rawQuery("SELECT * FROM apps ORDER BY id", null);
        while (cursor.moveToNext()) {
            apps.add(readApp(cursor));
        }
        cursor.close();
        return apps;
    }

    /**
     * Returns null when no app has this package name.
     */
    public synchronized AppInfo getApp(String packageName) {
        AppInfo app = null;
        Cursor cursor = this.getReadableDatabase().rawQuery("SELECT * FROM apps WHERE package_name = ?",
                new String[]{packageName});
        // package_name is unique, so at most one row matches; moveToFirst is false when none does.
        if (cursor.moveToFirst()) {
            app = readApp(cursor);
        }
        cursor.close();
        return app;
    }

    /**
     * One group per stored permission, holding the apps that request it. Each app is read once and
     * shared by its groups.
     */
    public synchronized List<AppGroup> getPermissions() {
        // Each app is read once here, with its permissions. The join below fetches only package
        // names to look these objects up, so an app in three groups is the same object in all
        // three.
        Map<String, AppInfo> appsByPackage = new HashMap<>();
        for (AppInfo app : getApps()) {
            appsByPackage.put(app.getPackageName(), app);
        }
        List<AppGroup> groups = new ArrayList<>();
        Cursor cursor = this.getReadableDatabase().rawQuery("SELECT * FROM permissions ORDER BY id", null);
        while (cursor.moveToNext()) {
            AppGroup group = readPermission(cursor);
            List<AppInfo> apps = new ArrayList<>();
            // Within a group, apps follow apps.id, their insertion order.
            Cursor appCursor = this.getReadableDatabase().rawQuery("SELECT apps.package_name FROM apps " +
                    "JOIN app_permissions ON app_permissions.package_name = apps.package_name " +
                    "WHERE app_permissions.permission_name = ? ORDER BY apps.id", new String[]{group.getName()});
            while (appCursor.moveToNext()) {
                apps.add(appsByPackage.get(appCursor.getString(0)));
            }
            appCursor.close();
            group.setApps(apps);
            groups.add(group);
        }
        cursor.close();
        return groups;
    }

    /**
     * Returns the number of rows removed; clearing apps leaves permissions and links in place
     * until the other two delete methods also run.
     */
    public synchronized int deleteApps() {
        return this.getWritableDatabase().delete("apps", null, null);
    }

    public synchronized int deletePermissions() {
        return this.getWritableDatabase().delete("permissions", null, null);
    }

    public synchronized int deleteAppPermissions() {
        return this.getWritableDatabase().delete("app_permissions", null, null);
    }

    /**
     * Stores whether the camera is allowed to this app while blocking is on.
     */
    public synchronized int setCameraEnabled(String packageName, boolean enabled) {
        return updateFlag(packageName, "camera_enabled", enabled);
    }

    /**
     * Stores whether the microphone is allowed to this app while blocking is on.
     */
    public synchronized int setMicEnabled(String packageName, boolean enabled) {
        return updateFlag(packageName, "mic_enabled", enabled);
    }

    /**
     * Returns the number of rows changed, 1 for a stored package and 0 for an unknown one; true is
     * stored as 1, which matches the == 1 test in readApp.
     */
    private int updateFlag(String packageName, String column, boolean value) {
        ContentValues values = new ContentValues();
        values.put(column, value ? 1 : 0);
        return this.getWritableDatabase().update("apps", values, "package_name = ?", new String[]{packageName});
    }

    /**
     * The cursor must sit on a row of the apps table. The icon comes from the package manager and
     * stays null for a package that is gone.
     */
    private AppInfo readApp(Cursor cursor) {
        AppInfo app = new AppInfo();
        // Columns are found by name, so SELECT * may return them in any order.
        app.setPackageName(cursor.getString(cursor.getColumnIndex("package_name")));
        app.setName(cursor.getString(cursor.getColumnIndex("name")));
        app.setInstaller(cursor.getString(cursor.getColumnIndex("installer")));
        app.setSourceDir(cursor.getString(cursor.getColumnIndex("source_dir")));
        app.setScore(cursor.getInt(cursor.getColumnIndex("score")));
        app.setRiskLevel(cursor.getInt(cursor.getColumnIndex("risk_level")));
        app.setAppType(cursor.getInt(cursor.getColumnIndex("app_type")));
        app.setCameraEnabled(cursor.getInt(cursor.getColumnIndex("camera_enabled")) == 1);
        app.setMicEnabled(cursor.getInt(cursor.getColumnIndex("mic_enabled")) == 1);
        try {
            PackageManager pm = context.getPackageManager();
            app.setIcon(pm.getApplicationIcon(pm.getApplicationInfo(app.getPackageName(), 0)));
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        List<AppGroup> permissions = new ArrayList<>();
        // Joins by name and sorts by the link's id, so the permissions come back in the order
        // insertApp stored them for this app.
        Cursor permissionCursor = this.getReadableDatabase().rawQuery("SELECT permissions.* FROM permissions " +
                "JOIN app_permissions ON app_permissions.permission_name = permissions.name " +
                "WHERE app_permissions.package_name = ? ORDER BY app_permissions.id", new String[]{app.getPackageName()});
        while (permissionCursor.moveToNext()) {
            permissions.add(readPermission(permissionCursor));
        }
        permissionCursor.close();
        app.setPermissions(permissions);
        return app;
    }

    /**
     * Fills only name, description and protection level; getPermissions adds the apps.
     */
    private AppGroup readPermission(Cursor cursor) {
        AppGroup permission = new AppGroup();
        permission.setName(cursor.getString(cursor.getColumnIndex("name")));
        permission.setDescription(cursor.getString(cursor.getColumnIndex("description")));
        permission.setProtectionLevel(cursor.getInt(cursor.getColumnIndex("protection_level")));
        return permission;
    }
}
