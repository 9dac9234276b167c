/*
 * Stores scan reports, and the threats found in each, in a local SQLite database, with each threat
 * linked to its report through report_id. Reads turn cursor rows into ScanResult and Threat
 * objects through readReport and readThreat. Writes change report counts or threat actions and
 * always refresh updated_at with a UTC timestamp from currentTimestamp. Any change of the schema
 * version drops both tables and recreates them empty.
 */
package quarino.protection.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import quarino.protection.apps.ScanResult;
import quarino.protection.apps.Threat;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

public class ReportsDatabase extends SQLiteOpenHelper {
    private final static String TAG = ReportsDatabase.class.getSimpleName();

    public ReportsDatabase(Context context) {
        // The database file is named "reportsDb" at schema version 8, and a device holding another
        // version goes through onUpgrade on first open.
        super(context, "reportsDb", null, 8);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // The created_at and updated_at columns receive text in "yyyy-MM-dd HH:mm:ss" form. The
        // deleted column holds an INT that the readers map to true only when it equals 1.
        final String CREATE_REPORTS_TABLE = "CREATE TABLE reports(" +
                "id INTEGER PRIMARY KEY AUTOINCREMENT," +
                "threats_found INT," +
                "threats_deleted INT," +
                "threats_ignored INT," +
                "scan_type INT," +
                "scan_path TEXT," +
                "scan_duration INT," +
                "file_count INT," +
                "deleted INT," +
                "created_at DATETIME," +
                "updated_at DATETIME)";
        db.execSQL(CREATE_REPORTS_TABLE);
        final String CREATE_THREATS_TABLE = "CREATE TABLE threats(" +
                "id INTEGER PRIMARY KEY AUTOINCREMENT," +
                "report_id INTEGER," +
                "path TEXT," +
                "cause TEXT," +
                "archive_path TEXT," +
                "installed_app_package TEXT," +
                "malicious_score INT," +
                "action INT," +
                "deleted INT," +
                "created_at DATETIME," +
                "updated_at DATETIME)";
        db.execSQL(CREATE_THREATS_TABLE);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Upgrading from any version discards every stored report and threat instead of migrating
        // them, then onCreate rebuilds the empty tables.
        db.execSQL("DROP TABLE IF EXISTS reports");
        db.execSQL("DROP TABLE IF EXISTS threats");
        onCreate(db);
    }

    /**
     * Returns null when no report has this id. Because id is the primary key, at most one row can
     * match, so only the first row is read.
     */
    public ScanResult findReport(long id) {
        ScanResult result = null;
        SQLiteDatabase db = this.getReadableDatabase();
        String query = "SELECT  * FROM reports WHERE id = " + id;
        Cursor cursor = db.rawQuery(query, null);
        // The cursor is closed on both branches, so an empty result does not leave it open.
        if (cursor.moveToFirst()) {
            result = readReport(cursor);
            cursor.close();
        } else {
            cursor.close();
        }
        return result;
    }

    /**
     * Returns an empty list, never null, when the report has no threats. The query has no ORDER
     * BY, so the list follows SQLite's own row order.
     */
    public List<Threat> findThreats(long reportId) {
        SQLiteDatabase db = this.getReadableDatabase();
        List<Threat> threats = new ArrayList<Threat>();
        String query = "SELECT  * FROM threats WHERE report_id = " + reportId;
        Cursor cursor = db.rawQuery(query, null);
        // moveToFirst is false on an empty result, which skips the do-while body entirely.
        if (cursor.moveToFirst()) {
            do {
                threats.add(readThreat(cursor));
            } while (cursor.moveToNext());
        }
        cursor.close();
        return threats;
    }

    /**
     * The count overwrites the stored value rather than adding to it. The method returns the
     * number of rows updated, 1 if the report exists and 0 otherwise. For example, (7, 3, 1) sets
     * threats_deleted to 3 on report 7 and leaves threats_ignored unchanged.
     */
    public int updateReportCounts(long id, int count, int deleteAction) {
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues values = new ContentValues();
        // Action 1 updates the deleted count, any other value the ignored count
        if (deleteAction == 1) {
            values.put("threats_deleted", count);
        } else {
            values.put("threats_ignored", count);
        }
        // updated_at is stamped on either branch.
        values.put("updated_at", currentTimestamp());
        return db.update("reports", values, "id = ?",
                new String[]{
                        Long.toString(id)
                });
    }

    /**
     * Sets one threat's action and returns 1 if the threat exists, else 0. The parent report's
     * counts are left unchanged.
     */
    public int updateThreatAction(long threatId, int action) {
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put("action", action);
        values.put("updated_at", currentTimestamp());
        return db.update("threats", values, "id = ?",
                new String[]{
                        Long.toString(threatId)
                });
    }

    // Moves every threat with action 0 to action 5 and resets all ignored counts
    public int resetPendingThreats() {
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues threatValues = new ContentValues();
        threatValues.put("action", 5);
        threatValues.put("updated_at", currentTimestamp());
        // The bound argument is the text "0", and the INT affinity of the action column lets it
        // match stored integer 0. The return value counts only threats, so three pending threats
        // give 3.
        int rowsAffected = db.update("threats", threatValues, "action = ?",
                new String[]{
                        Long.toString(0L)
                });

        ContentValues reportValues = new ContentValues();
        reportValues.put("threats_ignored", 0);
        reportValues.put("updated_at", currentTimestamp());
        // A null where clause updates every report, including reports with no pending threats.
        // This count is not included in the returned value.
        db.update("reports", reportValues, null, null);

        return rowsAffected;
    }

    /**
     * A new formatter on each call means no SimpleDateFormat instance, which is not thread-safe,
     * is shared between callers. UTC and Locale.US give fixed-width ASCII digits, so the stored
     * strings sort in time order when compared as text.
     */
    private String currentTimestamp() {
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
        dateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
        return dateFormat.format(new Date());
    }

    /**
     * Columns are looked up by name, so the column order returned by SELECT * does not matter. Any
     * deleted value other than 1, including 0, becomes false.
     */
    private ScanResult readReport(Cursor cursor) {
        ScanResult report = new ScanResult();
        report.setId(cursor.getLong(cursor.getColumnIndex("id")));
        report.setThreatsFound(cursor.getInt(cursor.getColumnIndex("threats_found")));
        report.setThreatsDeleted(cursor.getInt(cursor.getColumnIndex("threats_deleted")));
        report.setThreatsIgnored(cursor.getInt(cursor.getColumnIndex("threats_ignored")));
        report.setScanType(cursor.getInt(cursor.getColumnIndex("scan_type")));
        report.setScanPath(cursor.getString(cursor.getColumnIndex("scan_path")));
        report.setScanDuration(cursor.getInt(cursor.getColumnIndex("scan_duration")));
        report.setFileCount(cursor.getInt(cursor.getColumnIndex("file_count")));
        report.setDeleted(cursor.getInt(cursor.getColumnIndex("deleted")) == 1);
        report.setCreatedAt(cursor.getString(cursor.getColumnIndex("created_at")));
        report.setUpdatedAt(cursor.getString(cursor.getColumnIndex("updated_at")));
        return report;
    }

    /**
     * Fills a Threat from the cursor's current row without moving the cursor, so findThreats
     * controls the iteration.
     */
    private Threat readThreat(Cursor cursor) {
        Threat threat = new Threat();
        threat.setId(cursor.getInt(cursor.getColumnIndex("id")));
        threat.setReportId(cursor.getInt(cursor.getColumnIndex("report_id")));
        threat.setCause(cursor.getString(cursor.getColumnIndex("cause")));
        threat.setPath(cursor.getString(cursor.getColumnIndex("path")));
        threat.setArchivePath(cursor.getString(cursor.getColumnIndex("archive_path")));
        threat.setInstalledAppPackage(cursor.getString(cursor.getColumnIndex("installed_app_package")));
        threat.setMaliciousScore(cursor.getInt(cursor.getColumnIndex("malicious_score")));
        threat.setAction(cursor.getInt(cursor.getColumnIndex("action")));
        threat.setDeleted(cursor.getInt(cursor.getColumnIndex("deleted")) == 1);
        threat.setCreatedAt(cursor.getString(cursor.getColumnIndex("created_at")));
        threat.setUpdatedAt(cursor.getString(cursor.getColumnIndex("updated_at")));
        return threat;
    }
}
