/*
 * Robolectric tests that seed the trial start in the app's "state_shared_preferences" file, launch
 * MainActivity through TestSupport and check the Home trial banner, whether the camera and
 * microphone checkboxes are enabled and checked, and the alarm aimed at TrialExpiredAlarmReceiver.
 * Each test begins from reset app state and may flip the static AdSettings.ReleaseFlags.isRelease,
 * which the release field captures and restore puts back, so one test's flag does not leak into
 * the next. startDaysIntoTrial writes a backdated start before launching, while the first-run test
 * writes nothing and reads back what the app stored.
 */
package quarino.protection.state;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import quarino.protection.AdSettings;
import quarino.protection.MainActivity;
import quarino.protection.PSApplication;
import quarino.protection.R;
import quarino.protection.TestSupport;
import quarino.protection.alarm.TrialExpiredAlarmReceiver;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;

/**
 * The 14-day trial: Home's banner, the lock on the camera and microphone
 * switches, and the trial-expired notification.
 */
@RunWith(RobolectricTestRunner.class)
public class TrialTest {

    @Before
    public void startAfresh() {
        TestSupport.resetAppState();
    }

    /**
     * One day in milliseconds, 86,400,000; the long type keeps days * DAY a long product.
     */
    private static final long DAY = 24L * 60 * 60 * 1000;

    private final boolean release = AdSettings.ReleaseFlags.isRelease;

    @After
    public void restore() {
        AdSettings.ReleaseFlags.isRelease = release;
    }

    private static SharedPreferences prefs() {
        return PSApplication.getContext().getSharedPreferences("state_shared_preferences", Context.MODE_PRIVATE);
    }

    /**
     * Clears first_time_in and backdates trial_start by whole days, for example 3 days gives now
     * minus 259,200,000 ms; commit() writes synchronously, so the values are stored before the
     * activity reads them.
     */
    private static MainActivity startDaysIntoTrial(int days, boolean release) {
        AdSettings.ReleaseFlags.isRelease = release;
        prefs().edit().putBoolean("first_time_in", false)
                .putLong("trial_start", System.currentTimeMillis() - days * DAY).commit();
        return TestSupport.launch().get();
    }

    private static String text(MainActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * A locked switch must also read unchecked; when usable, the checked state is not asserted.
     */
    private static void assertSwitches(MainActivity activity, boolean usable) {
        for (int id : new int[]{R.id.home_switch_cam, R.id.home_switch_mic}) {
            CheckBox box = activity.findViewById(id);
            assertEquals(usable, box.isEnabled());
            if (!usable) {
                assertFalse(box.isChecked());
            }
        }
    }

    /**
     * Matches a scheduled alarm by the component class of its saved intent, skipping alarms that
     * have no PendingIntent; null means no trial alarm is scheduled.
     */
    private static ShadowAlarmManager.ScheduledAlarm trialAlarm() {
        AlarmManager alarms = (AlarmManager) PSApplication.getContext().getSystemService(Context.ALARM_SERVICE);
        for (ShadowAlarmManager.ScheduledAlarm alarm : shadowOf(alarms).getScheduledAlarms()) {
            if (alarm.operation != null && TrialExpiredAlarmReceiver.class.getName().equals(
                    shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName())) {
                return alarm;
            }
        }
        return null;
    }

    @Test
    public void threeDaysInElevenDaysRemainAndTheSwitchesCanBeUsed() {
        // 14 - 3 = 11 days remain, shown as "(11" plus the suffix string plus ")".
        MainActivity activity = startDaysIntoTrial(3, false);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.trial_view).getVisibility());
        assertEquals("(11" + activity.getString(R.string.days_of_trial_remaining) + ")",
                text(activity, R.id.days_remaining_view));
        assertSwitches(activity, true);
    }

    @Test
    public void afterFifteenDaysTheTrialHasExpiredAndTheSwitchesAreLocked() {
        // 15 days is past the 14-day trial, so the expired text replaces the count and no trial
        // alarm may remain scheduled.
        MainActivity activity = startDaysIntoTrial(15, false);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.trial_view).getVisibility());
        assertEquals("(" + activity.getString(R.string.your_free_trial_has_expired) + ")",
                text(activity, R.id.days_remaining_view));
        assertSwitches(activity, false);
        assertEquals(null, trialAlarm());
    }

    @Test
    public void aReleaseBuildOffersTheAdFreeVersionAndLocksNothing() {
        // This uses the same 15-day-old start, but with isRelease true.
        MainActivity activity = startDaysIntoTrial(15, true);
        assertEquals(activity.getString(R.string.remove_all_ads_with_the_premium_version),
                text(activity, R.id.trial_view_message));
        assertEquals(View.GONE, activity.findViewById(R.id.days_remaining_view).getVisibility());
        assertSwitches(activity, true);
    }

    @Test
    public void theFirstRunStartsTheTrialWhoseEndPostsTheExpiredNotification() {
        AdSettings.ReleaseFlags.isRelease = false;
        MainActivity activity = TestSupport.launch().get();
        // No test code wrote trial_start, so a positive value proves the first launch stored it.
        long start = prefs().getLong("trial_start", 0);
        assertTrue(start > 0);
        assertSwitches(activity, true);

        ShadowAlarmManager.ScheduledAlarm alarm = trialAlarm();
        assertNotNull(alarm);
        // 14 days after the start is start + 1,209,600,000 ms.
        assertEquals(start + 14 * DAY, alarm.getTriggerAtMs());
        AlarmManager alarms = (AlarmManager) activity.getSystemService(Context.ALARM_SERVICE);
        shadowOf(alarms).fireAlarm(alarm);
        // The fired alarm reaches the receiver as a broadcast, so the test idles before looking
        // for the notification.
        TestSupport.idle(100);

        NotificationManager notifications = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
        // Looks up notification id 0 with no tag, so the receiver must post with that id.
        Notification posted = shadowOf(notifications).getNotification(0);
        assertNotNull(posted);
        assertEquals(activity.getString(R.string.trial_version_expired_message),
                shadowOf(posted).getContentText().toString());
    }
}
