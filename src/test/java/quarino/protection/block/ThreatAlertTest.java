/*
 * Seeds the reports database with a report row and its threat rows, then starts
 * AlertDialogActivity with a report id and a file name, the way a scan would, and presses the
 * ThreatDialog's Delete or Ignore button. Each test then checks the disk and the database: the
 * threat's action column and the report's threats_deleted and threats_ignored counters. One test
 * also presses Settings' reset button and checks that an ignored threat moves to action 5 and
 * drops out of the counts. Another test feeds the stored threats to ReportHistoryAdapter and reads
 * the rows it lays out.
 */
package quarino.protection.block;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import quarino.protection.MainActivity;
import quarino.protection.R;
import quarino.protection.TestSupport;
import quarino.protection.adapters.ReportHistoryAdapter;
import quarino.protection.database.ReportsDatabase;
import quarino.protection.dialogs.ThreatDialog;
import quarino.protection.realtime.AlertDialogActivity;
import quarino.protection.settings.SettingsFragment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The threat alert for a stored report, its Delete and Ignore, and Settings' reset of ignored
 * threats.
 */
@RunWith(RobolectricTestRunner.class)
public class ThreatAlertTest {

    /**
     * Writable handle opened once per test; the helpers below insert rows and read single values
     * through it.
     */
    private SQLiteDatabase db;

    @Before
    public void setUp() throws Exception {
        TestSupport.resetAppState();
        // Opened only after the reset, so the handle reflects whatever state resetAppState leaves.
        db = new ReportsDatabase(BlockSupport.app()).getWritableDatabase();
    }

    @Test
    public void deleteRemovesTheFileAndCountsIt() throws Exception {
        // Two files and two unresolved threats (null action) share one report, but the alert names
        // only found.apk, so other.apk must survive the Delete.
        File found = file("found.apk");
        File other = file("other.apk");
        long report = report(0);
        long threat = threat(report, found.getPath(), null, null);
        threat(report, other.getPath(), null, null);

        ThreatDialog dialog = alert(report, "found.apk");
        // The second line shows the name passed to the alert, and the message shows the cause that
        // threat() stores for every row.
        assertEquals("found.apk", text(dialog, R.id.threat_second_line));
        assertEquals("Test.Cause", text(dialog, R.id.threat_message));
        dialog.findViewById(R.id.button_delete).performClick();
        // Gives the button's work time to finish before the file and the database are checked.
        TestSupport.idle(100);

        assertFalse(found.exists());
        assertTrue(other.exists());
        // Action 1 marks the threat deleted; the report started from report(0), so one delete
        // brings threats_deleted to 1 and leaves threats_ignored at 0.
        assertEquals(1, value("SELECT action FROM threats WHERE id = " + threat));
        assertEquals(1, value("SELECT threats_deleted FROM reports WHERE id = " + report));
        assertEquals(0, value("SELECT threats_ignored FROM reports WHERE id = " + report));
    }

    @Test
    public void ignoreKeepsTheFileAndResetMovesItOutOfReach() throws Exception {
        File kept = file("kept.apk");
        // report(1) starts threats_deleted at 1 to match gone.apk, which is stored already at
        // action 1; kept.apk starts at action 3.
        long report = report(1);
        long ignored = threat(report, kept.getPath(), null, 3);
        long deleted = threat(report, file("gone.apk").getPath(), null, 1);

        alert(report, "kept.apk").findViewById(R.id.button_ignore).performClick();
        TestSupport.idle(100);
        assertTrue(kept.exists());
        // Ignore changes kept.apk's action from 3 to 0 and raises threats_ignored from 0 to 1,
        // while the file stays on disk.
        assertEquals(0, value("SELECT action FROM threats WHERE id = " + ignored));
        assertEquals(1, value("SELECT threats_ignored FROM reports WHERE id = " + report));

        MainActivity activity = TestSupport.launch().get();
        // Drawer entry 6 is the Settings screen, as in EngineJobsTest.
        SettingsFragment settings = TestSupport.openDrawerEntry(activity, 6, SettingsFragment.class);
        settings.getView().findViewById(R.id.reset_ignored).performClick();
        TestSupport.idle(100);
        // The reset moves only the ignored threat, from 0 to 5, and takes threats_ignored back to
        // 0; the deleted threat and threats_deleted are left as they were.
        assertEquals(5, value("SELECT action FROM threats WHERE id = " + ignored));
        assertEquals(1, value("SELECT action FROM threats WHERE id = " + deleted));
        assertEquals(0, value("SELECT threats_ignored FROM reports WHERE id = " + report));
        assertEquals(1, value("SELECT threats_deleted FROM reports WHERE id = " + report));

        // A reset threat is no longer resolved or counted.
        alert(report, "kept.apk").findViewById(R.id.button_ignore).performClick();
        TestSupport.idle(100);
        // Action stays 5 and the counter stays 0 after a second Ignore.
        assertEquals(5, value("SELECT action FROM threats WHERE id = " + ignored));
        assertEquals(0, value("SELECT threats_ignored FROM reports WHERE id = " + report));
    }

    @Test
    public void deleteOfAnAppAsksToUninstallItAndAMissingFileIsNotCounted() {
        long appReport = report(0);
        // The threat carries an installed_app_package and the alert gets a null file name, so
        // Delete starts an ACTION_DELETE intent with a package: URI for that package rather than
        // removing the path.
        long app = threat(appReport, "/data/app/com.example.bad/base.apk", "com.example.bad", null);
        alert(appReport, null).findViewById(R.id.button_delete).performClick();
        TestSupport.idle(100);
        Intent uninstall = shadowOf(BlockSupport.app()).getNextStartedActivity();
        assertEquals(Intent.ACTION_DELETE, uninstall.getAction());
        assertEquals("package:com.example.bad", uninstall.getDataString());
        assertEquals(1, value("SELECT action FROM threats WHERE id = " + app));
        assertEquals(1, value("SELECT threats_deleted FROM reports WHERE id = " + appReport));

        long missingReport = report(0);
        // This path names a file that file() never created; Delete cannot resolve it, shows the
        // toast, and leaves action 3 and threats_deleted 0.
        long missing = threat(missingReport, new File(BlockSupport.app().getFilesDir(), "none").getPath(), null, 3);
        alert(missingReport, "none").findViewById(R.id.button_delete).performClick();
        TestSupport.idle(100);
        assertEquals(BlockSupport.app().getString(R.string.unable_to_resolve_some_items), ShadowToast.getTextOfLatestToast());
        assertEquals(3, value("SELECT action FROM threats WHERE id = " + missing));
        assertEquals(0, value("SELECT threats_deleted FROM reports WHERE id = " + missingReport));
    }

    @Test
    public void reportHistoryShowsARowPerStoredThreat() {
        long report = report(0);
        threat(report, "/sdcard/found.apk", null, null);
        // The second threat has a package, so its row is titled with the package name, while the
        // first row is titled with the last part of its path and described by the full path.
        threat(report, "/data/app/com.example.bad/base.apk", "com.example.bad", 0);
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        RecyclerView list = new RecyclerView(activity);
        // RecyclerView lays out no children without a layout manager, and getChildCount below
        // would then be 0.
        list.setLayoutManager(new LinearLayoutManager(activity));
        list.setAdapter(new ReportHistoryAdapter(activity, new ReportsDatabase(activity).findThreats(report)));
        activity.setContentView(list);
        // Lets layout run so both rows exist as children.
        TestSupport.idle(100);
        assertEquals(2, list.getChildCount());
        assertEquals("found.apk", ((TextView) list.getChildAt(0).findViewById(R.id.threat_title)).getText().toString());
        assertEquals("com.example.bad", ((TextView) list.getChildAt(1).findViewById(R.id.threat_title)).getText().toString());
        assertEquals("/sdcard/found.apk", ((TextView) list.getChildAt(0).findViewById(R.id.threat_description)).getText().toString());
    }

    /** Starts the alert as the scanner does and returns its dialog. */
    private static ThreatDialog alert(long report, String fileName) {
        // The report_id and threat_data extras carry the report and the file name; fileName may be
        // null, as in the uninstall case.
        Intent intent = new Intent(BlockSupport.app(), AlertDialogActivity.class)
                .putExtra("report_id", report).putExtra("threat_data", fileName);
        Activity activity = Robolectric.buildActivity(AlertDialogActivity.class, intent).setup().get();
        // The dialog appears after setup returns, so the helper waits for the latest dialog to be
        // a showing ThreatDialog, and the activity must still be running at that point.
        TestSupport.waitFor(() -> ShadowDialog.getLatestDialog() instanceof ThreatDialog
                && ShadowDialog.getLatestDialog().isShowing());
        TestSupport.idle(100);
        assertFalse(activity.isFinishing());
        return (ThreatDialog) ShadowDialog.getLatestDialog();
    }

    private static String text(ThreatDialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    private static File file(String name) throws Exception {
        // Writes the file's own name as its contents into the app's files dir, overwriting any
        // earlier file of that name, so a later exists() shows whether Delete removed it.
        File file = new File(BlockSupport.app().getFilesDir(), name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(name.getBytes());
        }
        return file;
    }

    /**
     * threats_found is fixed at 2 and threats_ignored at 0; deleted sets the starting delete
     * count. The row id returned by insert is what the alert and the queries use.
     */
    private long report(int deleted) {
        ContentValues values = new ContentValues();
        values.put("threats_found", 2);
        values.put("threats_deleted", deleted);
        values.put("threats_ignored", 0);
        return db.insert("reports", null, values);
    }

    /**
     * A null appPackage or action is stored as SQL NULL; the cause is always Test.Cause, which the
     * dialog's message shows.
     */
    private long threat(long report, String path, String appPackage, Integer action) {
        ContentValues values = new ContentValues();
        values.put("report_id", report);
        values.put("path", path);
        values.put("cause", "Test.Cause");
        values.put("installed_app_package", appPackage);
        values.put("action", action);
        return db.insert("threats", null, values);
    }

    private int value(String query) {
        // The query must match a row, because getInt on a cursor with no rows fails instead of
        // returning a value. The cursor is closed by try-with-resources.
        try (Cursor cursor = db.rawQuery(query, null)) {
            cursor.moveToFirst();
            return cursor.getInt(0);
        }
    }
}
