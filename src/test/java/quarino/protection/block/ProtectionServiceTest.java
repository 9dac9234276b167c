/*
 * Checks the protection service, the Uninstall screen and the app's reaction to losing device
 * admin, each starting from a reset app state. The first test sets StateRepository's
 * active-protection flag and follows the recorded stop and start of AppInstalledService. It then
 * builds the service from the boot intent, which must run in the foreground and hold a screen-off
 * ScreenReceiver only until it is destroyed. The second test walks the two steps of the Uninstall
 * screen. The third sends the admin-disabled broadcast and checks that both block flags, the mic
 * hold and active protection all end up off.
 */
package quarino.protection.block;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.admin.DeviceAdminReceiver;
import android.content.Intent;
import android.widget.TextView;

import quarino.protection.MainActivity;
import quarino.protection.R;
import quarino.protection.TestSupport;
import quarino.protection.devicemanager.ScreenReceiver;
import quarino.protection.ignored.StateRepository;
import quarino.protection.realtime.AppInstalledService;
import quarino.protection.uninstall.UninstallFragment;
import quarino.protection.utilities.CameraMicBlocker;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowToast;

/**
 * The protection service, the Uninstall screen and the device admin's removal.
 */
@RunWith(RobolectricTestRunner.class)
public class ProtectionServiceTest {

    @Before
    public void setUp() throws Exception {
        TestSupport.resetAppState();
    }

    @Test
    public void activeProtectionStartsAndStopsTheServiceWhichRunsInFrontAfterBoot() {
        // The empty callback ignores the confirmation result; the test checks only the stored flag
        // and the recorded stop.
        StateRepository.getInstance().setActiveProtection(false, confirmed -> { });
        TestSupport.idle(100);
        assertFalse(BlockSupport.prefs().getBoolean("active_protection", true));
        assertEquals(AppInstalledService.class.getName(),
                shadowOf(BlockSupport.app()).getNextStoppedService().getComponent().getClassName());

        StateRepository.getInstance().setActiveProtection(true, confirmed -> { });
        TestSupport.idle(100);
        assertTrue(BlockSupport.prefs().getBoolean("active_protection", false));
        assertEquals(AppInstalledService.class.getName(),
                shadowOf(BlockSupport.app()).getNextStartedService().getComponent().getClassName());

        // The boot broadcast must lead to a start with the startforeground action. Robolectric
        // only records that start, so the service is built from the recorded intent.
        BlockSupport.app().sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        TestSupport.idle(100);
        Intent boot = shadowOf(BlockSupport.app()).getNextStartedService();
        assertEquals("privacy.shield.action.startforeground", boot.getAction());

        ServiceController<AppInstalledService> service =
                Robolectric.buildService(AppInstalledService.class, boot).create().startCommand(0, 1);
        assertNotNull(shadowOf(service.get()).getLastForegroundNotification());
        // The ScreenReceiver must be registered once the service runs and gone after destroy,
        // which ties screen handling to the service's lifetime.
        assertTrue(hasScreenReceiver());
        service.destroy();
        assertFalse(hasScreenReceiver());
        assertTrue(shadowOf(service.get()).isForegroundStopped());
    }

    @Test
    public void uninstallRemovesAdminThenCloses() {
        MainActivity activity = TestSupport.launch().get();
        UninstallFragment screen = TestSupport.openDrawerEntry(activity, 5, UninstallFragment.class);
        screen.getView().findViewById(R.id.remove_from_administrators).performClick();
        TestSupport.idle(500);
        assertEquals(activity.getString(R.string.app_name) + activity.getString(R.string.not_ndevice_admin),
                ShadowToast.getTextOfLatestToast());
        // Identity comparison: the very same fragment instance must still be showing.
        assertTrue(activity.getCurrentFragment() == screen);

        BlockSupport.makeAdmin();
        screen.getView().findViewById(R.id.remove_from_administrators).performClick();
        TestSupport.idle(500);
        assertFalse(BlockSupport.dpm().isAdminActive(BlockSupport.admin()));
        // Step 2 is a new fragment instance, so the wait ends once the current fragment differs
        // from the first.
        TestSupport.waitFor(() -> activity.getCurrentFragment() != screen);
        UninstallFragment step2 = (UninstallFragment) activity.getCurrentFragment();
        assertEquals(activity.getString(R.string.step_2),
                ((TextView) step2.getView().findViewById(R.id.step)).getText().toString());

        step2.getView().findViewById(R.id.remove_from_administrators).performClick();
        TestSupport.idle(500);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void removingAdminTurnsBothBlocksOff() {
        BlockSupport.makeAdmin();
        BlockSupport.prefs().edit().putBoolean("cam_block_enabled", true)
                .putBoolean("mic_block_enabled", true).commit();
        // Set directly so the mic hold is active without the warning dialog.
        CameraMicBlocker.setMicBlocking(true);
        assertTrue(CameraMicBlocker.micBlocking);

        // The system tells the admin receiver it was disabled.
        BlockSupport.app().sendBroadcast(new Intent(DeviceAdminReceiver.ACTION_DEVICE_ADMIN_DISABLED)
                .setComponent(BlockSupport.admin()));
        TestSupport.idle(100);

        assertFalse(BlockSupport.prefs().getBoolean("cam_block_enabled", true));
        assertFalse(BlockSupport.prefs().getBoolean("mic_block_enabled", true));
        assertFalse(CameraMicBlocker.micBlocking);
        assertFalse(BlockSupport.prefs().getBoolean("active_protection", true));
        assertEquals(BlockSupport.app().getString(R.string.device_admin_removed), ShadowToast.getTextOfLatestToast());
    }

    private static boolean hasScreenReceiver() {
        // Counts only a ScreenReceiver whose filter includes screen-off; one registered for other
        // actions alone does not count.
        for (ShadowApplication.Wrapper wrapper : shadowOf(BlockSupport.app()).getRegisteredReceivers()) {
            if (wrapper.getBroadcastReceiver() instanceof ScreenReceiver
                    && wrapper.getIntentFilter().hasAction(Intent.ACTION_SCREEN_OFF))
                return true;
        }
        return false;
    }
}
