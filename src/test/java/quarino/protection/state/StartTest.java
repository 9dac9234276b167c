/*
 * Tests the app's start. A first launch sends the server an installation form with machineid,
 * appver, labelid and isinstall and sets is_app_registered and is_app_valid, while a stored trial
 * state survives a refused licence check; a second launch registers nothing. A boot broadcast sets
 * the scan alarm from the stored hours, minutes and period. A server that declares the app invalid
 * leaves the next start on the application-disabled message with the drawer locked closed. After
 * each test, isRelease is put back and the server is marked valid again.
 */
package quarino.protection.state;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;
import android.widget.TextView;

import quarino.protection.AdSettings;
import quarino.protection.MainActivity;
import quarino.protection.PSApplication;
import quarino.protection.R;
import quarino.protection.TestSupport;
import quarino.protection.alarm.AlarmReceiver;
import quarino.protection.apps.ScanStatus;
import quarino.protection.initialize.InitializeFragment;
import quarino.protection.main.MainFragment;
import quarino.protection.utilities.ViewUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;

import java.util.Calendar;
import java.util.Map;

import standin.StandInServer;

/**
 * The start: licence check, app validation and installation registration.
 */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Before
    public void startAfresh() {
        TestSupport.resetAppState();
    }

    /**
     * Read when the instance is built, before any test turns the flag off.
     */
    private final boolean release = AdSettings.ReleaseFlags.isRelease;

    @After
    public void restore() {
        AdSettings.ReleaseFlags.isRelease = release;
        TestSupport.server().setValid(true);
    }

    private static SharedPreferences prefs() {
        return PSApplication.getContext().getSharedPreferences("state_shared_preferences", Context.MODE_PRIVATE);
    }

    @Test
    public void firstStartRegistersTheInstallationAndKeepsTheStoredStateWhenTheLicenceIsRefused() {
        StandInServer server = TestSupport.server();
        // The new registration is appended, so it is expected at index before.
        int before = server.installations().size();
        ScanStatus stored = new ScanStatus();
        stored.setStatus(ScanStatus.STATUS_TRIAL);
        // A set expiry, checked unchanged after the launch.
        stored.setExpiry(123456789L);
        PSApplication.setState(stored);
        AdSettings.ReleaseFlags.isRelease = false;

        ActivityController<MainActivity> controller = TestSupport.launch();
        MainActivity activity = controller.get();
        // Registration finishes after launch returns, so the test waits for its flag.
        TestSupport.waitFor(() -> prefs().getBoolean("is_app_registered", false));

        assertEquals(before + 1, server.installations().size());
        Map<String, String> form = server.installations().get(before);
        // machineid is the capitalised manufacturer and model, then a colon, the SDK level, a
        // space and the release, for example Maker Model:28 9.
        String device = ViewUtils.capitalize(Build.MANUFACTURER) + " " + ViewUtils.capitalize(Build.MODEL);
        assertEquals(device + ":" + Build.VERSION.SDK_INT + " " + Build.VERSION.RELEASE, form.get("machineid"));
        assertEquals(activity.getString(R.string.app_version), form.get("appver"));
        // 12002 is the same label as the ident12002 path the definitions are served from.
        assertEquals("12002", form.get("labelid"));
        assertEquals("1", form.get("isinstall"));
        assertTrue(prefs().getBoolean("is_app_valid", false));
        // A licence answer would have stored its own state and switched isRelease on
        assertEquals(ScanStatus.STATUS_TRIAL, PSApplication.getState().getState());
        assertEquals(123456789L, PSApplication.getState().getExpiry());
        assertFalse(AdSettings.ReleaseFlags.isRelease);

        // a registered installation is not registered again
        controller.pause().stop().destroy();
        TestSupport.launch();
        TestSupport.idle(3000);
        assertEquals(before + 1, server.installations().size());
    }

    @Test
    public void bootSetsTheScanAlarmForTheConfiguredTime() {
        // 7:30 with period PM is 19:30. If that time has already passed today, the alarm is due
        // tomorrow. Seconds are zeroed but milliseconds are not, so a 1000 ms margin is allowed.
        prefs().edit().putInt("hours", 7).putInt("minutes", 30).putInt("period", Calendar.PM).commit();
        Calendar next = Calendar.getInstance();
        next.set(Calendar.HOUR_OF_DAY, 19);
        next.set(Calendar.MINUTE, 30);
        next.set(Calendar.SECOND, 0);
        if (!next.after(Calendar.getInstance())) {
            next.add(Calendar.DAY_OF_MONTH, 1);
        }

        // The boot broadcast reaches the app's receivers, which set the scan alarm for
        // AlarmReceiver.
        PSApplication.getContext().sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        TestSupport.idle(100);

        AlarmManager alarms = PSApplication.getContext().getSystemService(AlarmManager.class);
        ScheduledAlarm scan = null;
        // Keeps the last alarm whose saved intent targets AlarmReceiver.
        for (ScheduledAlarm alarm : shadowOf(alarms).getScheduledAlarms()) {
            if (AlarmReceiver.class.getName().equals(shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName()))
                scan = alarm;
        }
        assertNotNull(scan);
        assertEquals(next.getTimeInMillis(), scan.triggerAtTime, 1000);
    }

    private static boolean showsDisabled(MainActivity activity) {
        // The message view may not exist yet, and contentEquals compares the text as a
        // CharSequence without converting it.
        TextView message = activity.findViewById(R.id.message);
        return message != null && activity.getString(R.string.application_disabled).contentEquals(message.getText());
    }

    @Test
    public void anAppTheServerDeclaresInvalidStaysOnApplicationDisabled() {
        TestSupport.server().setValid(false);
        TestSupport.grantStartPermissions();
        // Validity is read when the start moves on, so the server's answer may reach only the
        // next start: the first one is let finish either way.
        ActivityController<MainActivity> first = Robolectric.buildActivity(MainActivity.class).setup();
        // Waits until the server's answer is stored and the first start has settled, either on the
        // disabled message or on MainFragment.
        TestSupport.waitFor(() -> prefs().contains("is_app_valid")
                && (showsDisabled(first.get()) || first.get().getCurrentFragment() instanceof MainFragment));
        assertFalse(prefs().getBoolean("is_app_valid", true));
        first.pause().stop().destroy();

        // This start reads the stored false and must show the disabled message, still show it
        // after 5 seconds, stay on InitializeFragment and keep the drawer locked closed.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        TestSupport.waitFor(() -> showsDisabled(activity));
        TestSupport.idle(5000);
        assertTrue(showsDisabled(activity));
        assertTrue(activity.getCurrentFragment() instanceof InitializeFragment);
        assertEquals(DrawerLayout.LOCK_MODE_LOCKED_CLOSED, activity.getDrawer().getDrawerLockMode(Gravity.START));

        // A start left before it moves on ends quietly.
        Robolectric.buildActivity(MainActivity.class).setup().pause().stop().destroy();
        // Idles after the destroy, so work that start left pending still runs within the test.
        TestSupport.idle(5000);
    }
}
