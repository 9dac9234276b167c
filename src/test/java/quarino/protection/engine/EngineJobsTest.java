/*
 * Runs the signature engine's jobs through the app. Launching MainActivity loads the shipped
 * definitions into the ScanEngine singleton. The Update screen compares the installed version name
 * with the version on a page served by StandInServer, and the Settings interval spinner schedules
 * or cancels an alarm for UpdateDbJobService. The saved intent of that alarm is then run as the
 * service: loading the served definitions raises the count from 3 to 4 and changes getState to the
 * served file's MD5. Other tests cover the job staying alive until its update ends, LooperThread
 * keeping posts made before it loops, and ScheduledUpdateReceiver setting its next alarm.
 */
package quarino.protection.engine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.widget.Spinner;
import android.widget.TextView;

import quarino.protection.AdSettings;
import quarino.protection.MainActivity;
import quarino.protection.R;
import quarino.protection.TestSupport;
import quarino.protection.alarm.ScheduledUpdateReceiver;
import quarino.protection.alarm.UpdateDbJobService;
import quarino.protection.ignored.StateRepository;
import quarino.protection.settings.SettingsFragment;
import quarino.protection.update.UpdateFragment;
import quarino.protection.utilities.LooperThread;
import quarino.protection.utilities.ViewUtils;
import quarino.signature.ScanEngine;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import standin.StandInServer;

/**
 * The jobs of the signature engine, the Update screen and the Settings screen, from the app's
 * start as a user meets them.
 */
@RunWith(RobolectricTestRunner.class)
public class EngineJobsTest {

    /**
     * Paths are relative to the test's working directory; getState is compared against the MD5 of
     * these files, hashed by md5() below.
     */
    static final String SHIPPED = "src/main/assets/definitions.txt";
    static final String SERVED = "stubs/www/ident12002/definitions.txt";
    /**
     * One hour in milliseconds; the expected alarm delays are multiples of it.
     */
    static final long HOUR = AlarmManager.INTERVAL_HOUR;

    @Before
    public void startAfresh() {
        TestSupport.resetAppState();
    }

    @Test
    public void startPreparesTheEngineWithTheShippedDefinitions() throws Exception {
        TestSupport.launch();
        ScanEngine engine = ScanEngine.getInstance();
        assertTrue(engine.isReady(RuntimeEnvironment.getApplication()));
        // The shipped file gives 3 definitions, and the engine's state equals the lowercase hex
        // MD5 of that file.
        assertEquals(3, engine.getCount());
        assertEquals(md5(SHIPPED), engine.getState());
    }

    @Test
    public void updateScreenComparesTheInstalledWithTheStoreVersion() throws Exception {
        MainActivity activity = TestSupport.launch().get();
        StandInServer server = TestSupport.server();
        String installed = activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0).versionName;

        // A served softwareVersion equal to the installed version name gives the installed status,
        // and the update button then only shows a toast.
        server.serve("/store/apps/details", page(installed));
        UpdateFragment update = TestSupport.openDrawerEntry(activity, 4, UpdateFragment.class);
        waitForText(update, R.id.text_second_line_2, activity.getString(R.string.update_status_installed));
        update.getView().findViewById(R.id.button_update_app).performClick();
        TestSupport.idle(500);
        assertEquals(activity.getString(R.string.latest_version_already_installed), ShadowToast.getTextOfLatestToast());

        // Appending .1 makes the served version differ from the installed one, so the status
        // becomes not-installed and the button opens the store link.
        server.serve("/store/apps/details", page(installed + ".1"));
        // Leaves for Settings and reopens Update, so the screen checks again against the new page.
        TestSupport.openDrawerEntry(activity, 6, SettingsFragment.class);
        update = TestSupport.openDrawerEntry(activity, 4, UpdateFragment.class);
        waitForText(update, R.id.text_second_line_2, activity.getString(R.string.update_status_not_installed));
        update.getView().findViewById(R.id.button_update_app).performClick();
        TestSupport.idle(500);
        Intent store = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals(AdSettings.StoreLinks.playStoreUrl, store.getDataString());
        // Serves the contents of stubs/www/store/apps/details again in place of the hand-made
        // page.
        server.serve("/store/apps/details", new String(Files.readAllBytes(new File("stubs/www/store/apps/details").toPath())));
    }

    @Test
    public void settingsSchedulesTheUpdateJobThatLoadsNewDefinitionsAndOffCancelsIt() throws Exception {
        MainActivity activity = TestSupport.launch().get();
        SettingsFragment settings = TestSupport.openDrawerEntry(activity, 6, SettingsFragment.class);
        Spinner interval = settings.getView().findViewById(R.id.au_dropdown);
        // Position 4 is the selection Settings shows once it has loaded; changing it earlier could
        // be overwritten.
        TestSupport.waitFor(() -> interval.getSelectedItemPosition() == 4);

        // Taken before the change, so triggerAtTime minus before is the delay the new schedule
        // chose.
        long before = System.currentTimeMillis();
        interval.setSelection(2);
        // Waiting for a delay under 7 hours picks out the new 6-hour alarm from any alarm set
        // before it.
        TestSupport.waitFor(() -> alarmFor(UpdateDbJobService.class).triggerAtTime - before < 7 * HOUR);
        assertEquals(2, prefs().getInt("automatic_update", -1));
        ScheduledAlarm job = alarmFor(UpdateDbJobService.class);
        // Position 2 stands for 6 hours, the same value that EngineRulesTest's hour table gives
        // choice 2; the 60000 ms margin covers time that passes during scheduling.
        assertEquals(6 * HOUR, job.triggerAtTime - before, 60000);

        // The alarm's PendingIntent holds the intent that starts the job, so running it here is
        // what the alarm would run.
        Intent intent = shadowOf(job.operation).getSavedIntent();
        Robolectric.buildService(UpdateDbJobService.class, intent).create().startCommand(0, 1);
        ScanEngine engine = ScanEngine.getInstance();
        TestSupport.waitFor(() -> engine.getCount() == 4);
        assertEquals(md5(SERVED), engine.getState());

        // Position 0 switches updates off: the job alarm disappears and the stored preference
        // becomes 0.
        interval.setSelection(0);
        TestSupport.waitFor(() -> alarmFor(UpdateDbJobService.class) == null);
        assertEquals(0, prefs().getInt("automatic_update", -1));
    }

    @Test
    public void theUpdateJobRunsUntilItsUpdateHasEnded() throws Exception {
        TestSupport.launch();
        StateRepository.getInstance().scheduleUpdateAlarms(2);
        Intent intent = shadowOf(alarmFor(UpdateDbJobService.class).operation).getSavedIntent();
        // The update waits its turn behind other work on the app's thread.
        CountDownLatch busy = new CountDownLatch(1);
        // Blocks the app's UI thread on the latch, so the job has started but its update cannot
        // run yet; isStoppedBySelf being false then shows the service is still waiting on that
        // work.
        ViewUtils.uiThread.post(() -> {
            try {
                busy.await();
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        });
        UpdateDbJobService job;
        try {
            job = Robolectric.buildService(UpdateDbJobService.class, intent).create().startCommand(0, 1).get();
            assertFalse(shadowOf(job).isStoppedBySelf());
        } finally {
            // Released in finally, so the UI thread is unblocked even if the assertion fails.
            busy.countDown();
        }
        TestSupport.waitFor(() -> ScanEngine.getInstance().getCount() == 4);
        // After the update ends with 4 definitions loaded, the job stops itself.
        TestSupport.waitFor(() -> shadowOf(job).isStoppedBySelf());
    }

    @Test
    public void everyPostMadeWhileTheLooperThreadStartsRuns() throws Exception {
        CountDownLatch starting = new CountDownLatch(1);
        // run waits on the starting latch before super.run, so the looper has not begun while the
        // two posts arrive.
        LooperThread looper = new LooperThread("slowLooperThread") {
            @Override
            public void run() {
                try {
                    starting.await();
                } catch (InterruptedException e) {
                    return;
                }
                super.run();
            }
        };
        CountDownLatch ran = new CountDownLatch(2);
        Thread[] posters = {new Thread(() -> looper.post(ran::countDown)), new Thread(() -> looper.post(ran::countDown))};
        for (Thread poster : posters) {
            poster.start();
            // Each poster must reach WAITING, held inside post, before the next one starts; both
            // posts are then made before the looper starts.
            TestSupport.waitFor(() -> poster.getState() == Thread.State.WAITING);
        }
        starting.countDown();
        try {
            // Both posted runnables must run within 5 seconds once the looper is let start.
            assertTrue(ran.await(5, TimeUnit.SECONDS));
        } finally {
            // Interrupts the posters and quits the looper, so no thread is left running after the
            // test.
            for (Thread poster : posters) {
                poster.interrupt();
            }
            looper.handler.getLooper().quit();
        }
    }

    @Test
    public void scheduledUpdateReceiverLoadsNewDefinitionsAndSetsItsNextAlarm() throws Exception {
        TestSupport.launch();
        // Choice 3 means a 12-hour interval; the receiver reads it when it sets its next alarm.
        prefs().edit().putInt("automatic_update", 3).commit();
        long before = System.currentTimeMillis();
        Context context = RuntimeEnvironment.getApplication();
        new ScheduledUpdateReceiver().onReceive(context, new Intent(context, ScheduledUpdateReceiver.class));

        TestSupport.waitFor(() -> ScanEngine.getInstance().getCount() == 4);
        assertEquals(md5(SERVED), ScanEngine.getInstance().getState());
        // The receiver's own next alarm lands 12 hours on, within a minute.
        assertEquals(12 * HOUR, alarmFor(ScheduledUpdateReceiver.class).triggerAtTime - before, 60000);
    }

    static SharedPreferences prefs() {
        // The preferences file the app keeps automatic_update and its other state in.
        return RuntimeEnvironment.getApplication()
                .getSharedPreferences("state_shared_preferences", Context.MODE_PRIVATE);
    }

    /** The one alarm set for the component, or null. */
    static ScheduledAlarm alarmFor(Class<?> component) {
        // Matches alarms by the class named in the component of each saved intent; a second match
        // fails the assertion, so the result is either the only alarm or null.
        AlarmManager alarms = RuntimeEnvironment.getApplication().getSystemService(AlarmManager.class);
        ScheduledAlarm found = null;
        for (ScheduledAlarm alarm : shadowOf(alarms).getScheduledAlarms()) {
            if (component.getName().equals(shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName())) {
                assertNull("one alarm per job", found);
                found = alarm;
            }
        }
        return found;
    }

    static String md5(String path) throws Exception {
        // Reads the whole file into memory, then writes each digest byte as two lowercase hex
        // digits, so byte 0x0a becomes 0a and the result is 32 characters long.
        StringBuilder hex = new StringBuilder();
        for (byte b : MessageDigest.getInstance("MD5").digest(Files.readAllBytes(new File(path).toPath()))) {
            hex.append(String.format("%02x", b));
        }
        return hex.toString();
    }

    private static String page(String version) {
        // A minimal page with the softwareVersion element that carries the version.
        return "<html><body><div itemprop=\"softwareVersion\">" + version + "</div></body></html>";
    }

    private static void waitForText(UpdateFragment fragment, int id, String text) {
        // The view is looked up once, so the fragment must already have its view; the wait then
        // polls the text until it matches.
        TextView view = fragment.getView().findViewById(id);
        TestSupport.waitFor(() -> text.equals(view.getText().toString()));
    }
}
