/*
 * Gives the block tests one route to the Robolectric application, the preferences file their
 * assertions read, the app's device admin component with its DevicePolicyManager, and the camera
 * app the tests act on. Each helper looks these up from the current application each time instead
 * of keeping them, so each test gets its own fresh environment.
 */
package quarino.protection.block;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PermissionInfo;

import quarino.protection.TestSupport;
import quarino.protection.devicemanager.PrivacyAdminReceiver;

import org.robolectric.RuntimeEnvironment;

/**
 * Shared steps of the block tests: a clean static state, an installed camera app, the admin.
 */
final class BlockSupport {

    static final String CAMERA_APP = "com.example.camera";

    private BlockSupport() {
    }

    static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    static SharedPreferences prefs() {
        // Assertions on flags such as cam_block_enabled read this file, so a different file name
        // in the app would leave them reading only their defaults.
        return app().getSharedPreferences("state_shared_preferences", Context.MODE_PRIVATE);
    }

    static ComponentName admin() {
        return new ComponentName(app(), PrivacyAdminReceiver.class);
    }

    static DevicePolicyManager dpm() {
        return (DevicePolicyManager) app().getSystemService(Context.DEVICE_POLICY_SERVICE);
    }

    static void makeAdmin() {
        // Marks the admin active only in the shadow DevicePolicyManager; a test that skips this
        // call goes down the not-admin paths.
        shadowOf(dpm()).setActiveAdmin(admin());
    }

    /** A launchable app named "Open Camera" that asks for the camera and the microphone. */
    static void installCameraApp() {
        // Both permissions are defined as dangerous before the install, so the app's two requested
        // permissions refer to defined dangerous permissions.
        for (String name : new String[]{"android.permission.CAMERA", "android.permission.RECORD_AUDIO"}) {
            TestSupport.definePermission(name, PermissionInfo.PROTECTION_DANGEROUS);
        }
        TestSupport.installApp(CAMERA_APP, "Open Camera", 0, null,
                "android.permission.CAMERA", "android.permission.RECORD_AUDIO");
    }
}
