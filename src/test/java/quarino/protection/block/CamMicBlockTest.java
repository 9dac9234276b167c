/*
 * Drives the Camera/Mic Block screen of a launched MainActivity and checks the blocking it causes
 * through Robolectric shadows: the preference flags, the camera-disabled state of the
 * DevicePolicyManager, the static flags of CameraMicBlocker and the AudioManager mute. Each test
 * starts from a reset app state with the camera app installed. All but the first make the app a
 * device admin, then turn blocking on by clicking a switch or by writing the preference. They then
 * replay system events: usage events that put the camera app in front, and screen broadcasts. The
 * tests that rely on screen broadcasts first build AppInstalledService from its recorded start
 * intent. The private helpers open and reopen the screen's drawer entry, set the usage-access app
 * op, send screen broadcasts and find the camera app's row in the list.
 */
package quarino.protection.block;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AppOpsManager;
import android.app.usage.UsageEvents;
import android.app.usage.UsageStatsManager;
import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.media.AudioManager;
import android.media.MediaRecorder;
import android.os.Process;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import quarino.protection.MainActivity;
import quarino.protection.R;
import quarino.protection.TestSupport;
import quarino.protection.cammicblock.CamMicBlockFragment;
import quarino.protection.dialogs.UsageAccessDialog;
import quarino.protection.ignored.CachingAppRepository;
import quarino.protection.realtime.AppInstalledService;
import quarino.protection.utilities.CameraMicBlocker;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaRecorder;

/**
 * The Camera/Mic Block screen and the blocking it drives, with "Open Camera" installed.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w400dp-h2000dp")
public class CamMicBlockTest {

    /**
     * Set by openScreen and reused by reopen, by the started-activity checks and by string
     * lookups.
     */
    private MainActivity activity;

    @Before
    public void setUp() throws Exception {
        TestSupport.resetAppState();
        BlockSupport.installCameraApp();
    }

    @Test
    public void cameraSwitchWithoutAdminPromptsForAdminAndStaysOff() {
        CheckBox cam = openScreen().getView().findViewById(R.id.cam_main_switch);
        cam.performClick();
        TestSupport.idle(100);

        assertFalse(cam.isChecked());
        assertFalse(BlockSupport.prefs().getBoolean("cam_block_enabled", false));
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestSupport.idle(100);
        // The admin request is read from the started-for-result list, because it is started for a
        // result and so does not show up among plain starts.
        Intent prompt = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(DevicePolicyManager.ACTION_ADD_DEVICE_ADMIN, prompt.getAction());
        assertEquals(BlockSupport.admin(), prompt.getParcelableExtra(DevicePolicyManager.EXTRA_DEVICE_ADMIN));
    }

    @Test
    public void screenOffBlocksCameraAndAnAllowedAppInFrontGetsItBack() {
        BlockSupport.makeAdmin();
        CheckBox cam = openScreen().getView().findViewById(R.id.cam_main_switch);
        cam.performClick();
        TestSupport.idle(100);
        assertTrue(BlockSupport.prefs().getBoolean("cam_block_enabled", false));

        // The switch turned protection on, which starts the service; Android then runs it.
        Intent start = shadowOf(BlockSupport.app()).getNextStartedService();
        assertEquals(AppInstalledService.class.getName(), start.getComponent().getClassName());
        // Robolectric only records startService calls, so the service is created and started here
        // from that same intent.
        Robolectric.buildService(AppInstalledService.class, start).create().startCommand(0, 1);
        // Allows the camera app the camera, which the screen-on assertions below depend on.
        CachingAppRepository.getInstance().setCameraEnabled(BlockSupport.CAMERA_APP, true);

        screen(Intent.ACTION_SCREEN_OFF);
        assertTrue(BlockSupport.dpm().getCameraDisabled(BlockSupport.admin()));

        UsageStatsManager usage = (UsageStatsManager) BlockSupport.app().getSystemService(Context.USAGE_STATS_SERVICE);
        // A foreground event one second in the past makes the camera app the latest app in front
        // before the screen comes on.
        shadowOf(usage).addEvent(BlockSupport.CAMERA_APP, System.currentTimeMillis() - 1000,
                UsageEvents.Event.MOVE_TO_FOREGROUND);
        screen(Intent.ACTION_SCREEN_ON);
        assertFalse(BlockSupport.dpm().getCameraDisabled(BlockSupport.admin()));

        // The allowed app is still in front the next time: it gets the camera and is restarted.
        shadowOf(BlockSupport.app()).clearNextStartedActivities();
        screen(Intent.ACTION_SCREEN_OFF);
        assertTrue(BlockSupport.dpm().getCameraDisabled(BlockSupport.admin()));
        screen(Intent.ACTION_SCREEN_ON);
        assertFalse(BlockSupport.dpm().getCameraDisabled(BlockSupport.admin()));
        Intent restart = shadowOf(BlockSupport.app()).getNextStartedActivity();
        assertEquals(BlockSupport.CAMERA_APP + ".Main", restart.getComponent().getClassName());
        // The restart must clear the app's task, so the app comes up fresh now that it has the
        // camera again.
        assertTrue((restart.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);
    }

    @Test
    public void micAsksForTheWarningFirstThenHoldsTheMicrophone() {
        BlockSupport.makeAdmin();
        CheckBox mic = openScreen().getView().findViewById(R.id.mic_main_switch);
        mic.performClick();
        TestSupport.idle(100);
        assertFalse(mic.isChecked());
        assertFalse(BlockSupport.prefs().getBoolean("mic_block_enabled", false));

        AlertDialog warning = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(activity.getString(R.string.mic_warning_text),
                ((TextView) warning.findViewById(android.R.id.message)).getText().toString());
        warning.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestSupport.idle(100);

        assertTrue(mic.isChecked());
        assertTrue(BlockSupport.prefs().getBoolean("mic_block_enabled", false));
        // Holding is checked from two sides: the blocker's static flag and the mute state of the
        // AudioManager.
        assertTrue(CameraMicBlocker.micBlocking);
        AudioManager audio = (AudioManager) BlockSupport.app().getSystemService(Context.AUDIO_SERVICE);
        assertTrue(audio.isMicrophoneMute());
    }

    @Test
    public void perAppToggleNeedsUsageAccessAndIsKeptAcrossReload() {
        BlockSupport.makeAdmin();
        // The flags are written directly, so neither the mic warning nor the admin prompt comes
        // up.
        BlockSupport.prefs().edit().putBoolean("cam_block_enabled", true)
                .putBoolean("mic_block_enabled", true).commit();
        usageAccess(AppOpsManager.MODE_DEFAULT);
        CamMicBlockFragment screen = openScreen();
        CheckBox cam = rowBox(screen, R.id.app_switch_cam);
        // The row shows the microphone box under the camera box, in one column.
        int[] camAt = new int[2], micAt = new int[2];
        cam.getLocationOnScreen(camAt);
        rowBox(screen, R.id.app_switch_mic).getLocationOnScreen(micAt);
        assertEquals(camAt[0], micAt[0]);
        // The mic box's top must be at or below the camera box's bottom; for example, a camera box
        // at y=100 with height 48 needs the mic box at y of 148 or more.
        assertTrue(micAt[1] >= camAt[1] + cam.getHeight());
        cam.performClick();
        TestSupport.idle(100);
        assertFalse(cam.isChecked());
        assertTrue(activity.getSupportFragmentManager().findFragmentByTag("usage_stats_dialog_fragment")
                instanceof UsageAccessDialog);

        usageAccess(AppOpsManager.MODE_ALLOWED);
        screen = reopen();
        // The refused click stored nothing, so the box is still off after usage access is granted.
        assertFalse(rowBox(screen, R.id.app_switch_cam).isChecked());
        rowBox(screen, R.id.app_switch_cam).performClick();
        rowBox(screen, R.id.app_switch_mic).performClick();
        TestSupport.idle(100);

        screen = reopen();
        assertTrue(rowBox(screen, R.id.app_switch_cam).isChecked());
        assertTrue(rowBox(screen, R.id.app_switch_mic).isChecked());
        // After the reload, with access allowed, the camera box can still be clicked.
        assertTrue(rowBox(screen, R.id.app_switch_cam).isEnabled());
    }

    @Test
    public void anAppAllowedOnlyTheMicInFrontReleasesTheMicButNotTheCamera() {
        BlockSupport.makeAdmin();
        BlockSupport.prefs().edit().putBoolean("cam_block_enabled", true)
                .putBoolean("mic_block_enabled", true).commit();
        // The refresh is requested directly, without screen broadcasts, so this test needs no
        // service.
        CameraMicBlocker.requestWhiteListRefresh();
        TestSupport.idle(100);
        assertTrue(BlockSupport.dpm().getCameraDisabled(BlockSupport.admin()));
        assertTrue(CameraMicBlocker.micBlocking);

        // Only the mic allowance is set, so the camera assertion after the refresh checks that one
        // kind of allowance does not release the other.
        CachingAppRepository.getInstance().setMicEnabled(BlockSupport.CAMERA_APP, true);
        UsageStatsManager usage = (UsageStatsManager) BlockSupport.app().getSystemService(Context.USAGE_STATS_SERVICE);
        shadowOf(usage).addEvent(BlockSupport.CAMERA_APP, System.currentTimeMillis() - 1000,
                UsageEvents.Event.MOVE_TO_FOREGROUND);
        CameraMicBlocker.requestWhiteListRefresh();
        TestSupport.idle(100);
        assertTrue(BlockSupport.dpm().getCameraDisabled(BlockSupport.admin()));
        assertFalse(CameraMicBlocker.micBlocking);
        assertFalse(CameraMicBlocker.blockingActive);
    }

    @Test
    public void anAllowedAppThatHidItsLauncherGetsTheCameraBack() {
        BlockSupport.makeAdmin();
        CheckBox cam = openScreen().getView().findViewById(R.id.cam_main_switch);
        cam.performClick();
        TestSupport.idle(100);
        Intent start = shadowOf(BlockSupport.app()).getNextStartedService();
        Robolectric.buildService(AppInstalledService.class, start).create().startCommand(0, 1);
        CachingAppRepository.getInstance().setCameraEnabled(BlockSupport.CAMERA_APP, true);
        // The app hides its icon: it is still listed, but has no launcher activity any more.
        BlockSupport.app().getPackageManager().setComponentEnabledSetting(
                new ComponentName(BlockSupport.CAMERA_APP, BlockSupport.CAMERA_APP + ".Main"),
                PackageManager.COMPONENT_ENABLED_STATE_DISABLED, 0);
        UsageStatsManager usage = (UsageStatsManager) BlockSupport.app().getSystemService(Context.USAGE_STATS_SERVICE);
        shadowOf(usage).addEvent(BlockSupport.CAMERA_APP, System.currentTimeMillis() - 1000,
                UsageEvents.Event.MOVE_TO_FOREGROUND);

        // In the earlier test, the second screen-on restarts the app's launcher activity. Here
        // that activity is disabled, and the camera must still come back in both rounds.
        for (int i = 0; i < 2; i++) {
            screen(Intent.ACTION_SCREEN_OFF);
            assertTrue(BlockSupport.dpm().getCameraDisabled(BlockSupport.admin()));
            screen(Intent.ACTION_SCREEN_ON);
            assertFalse(BlockSupport.dpm().getCameraDisabled(BlockSupport.admin()));
        }
    }

    /**
     * With BusyMicRecorder in place of MediaRecorder's shadow, recording cannot start. The blocker
     * must then end with micBlocking false and the microphone not muted.
     */
    @Test
    @Config(shadows = BusyMicRecorder.class)
    public void aMicrophoneThatCannotBeHeldIsNotLeftMuted() {
        BlockSupport.makeAdmin();
        BlockSupport.prefs().edit().putBoolean("mic_block_enabled", true).commit();
        CameraMicBlocker.requestWhiteListRefresh();
        TestSupport.idle(100);
        assertFalse(CameraMicBlocker.micBlocking);
        AudioManager audio = (AudioManager) BlockSupport.app().getSystemService(Context.AUDIO_SERVICE);
        assertFalse(audio.isMicrophoneMute());
    }

    /** The recorder as a device answers while another app holds the microphone. */
    @Implements(MediaRecorder.class)
    public static class BusyMicRecorder extends ShadowMediaRecorder {
        @Implementation
        @Override
        protected void start() {
            // Every call to start() throws, and the test passes only if this does not end in a
            // muted microphone or a set flag.
            throw new RuntimeException("start failed.");
        }
    }

    /**
     * Drawer entry 3 is expected to hold CamMicBlockFragment; the activity is kept for the later
     * checks.
     */
    private CamMicBlockFragment openScreen() {
        activity = TestSupport.launch().get();
        return TestSupport.openDrawerEntry(activity, 3, CamMicBlockFragment.class);
    }

    private CamMicBlockFragment reopen() {
        // Going back and opening the entry again builds the screen anew, so its boxes show what
        // was stored and not the state left in the old views.
        activity.onBackPressed();
        TestSupport.idle(500);
        return TestSupport.openDrawerEntry(activity, 3, CamMicBlockFragment.class);
    }

    /** Usage access as the user leaves it in the system settings. */
    private static void usageAccess(int mode) {
        // The op is set for this app's own uid and package, the pair a check of the app's own
        // usage access asks about.
        AppOpsManager appOps = (AppOpsManager) BlockSupport.app().getSystemService(Context.APP_OPS_SERVICE);
        shadowOf(appOps).setMode(AppOpsManager.OPSTR_GET_USAGE_STATS, Process.myUid(),
                BlockSupport.app().getPackageName(), mode);
    }

    /** A screen broadcast as the system sends it. */
    private static void screen(String action) {
        // A plain broadcast reaches every registered receiver for the action, including the
        // ScreenReceiver that the service registers.
        BlockSupport.app().sendBroadcast(new Intent(action));
        TestSupport.idle(100);
        TestSupport.idle(100);
    }

    private static CheckBox rowBox(CamMicBlockFragment screen, int id) {
        RecyclerView list = screen.getView().findViewById(R.id.apps_list);
        // The list fills its rows later than the view is created, so the search waits for at least
        // one child.
        TestSupport.waitFor(() -> list.getChildCount() > 0);
        // Only attached children are searched, so a row scrolled out of view would not be found;
        // the tall w400dp-h2000dp qualifier gives the list room.
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            if ("Open Camera".equals(((TextView) row.findViewById(R.id.app_list_name)).getText().toString()))
                return row.findViewById(id);
        }
        // Fails with a clear message when no row carries the camera app's name.
        throw new AssertionError("no row for Open Camera");
    }
}
