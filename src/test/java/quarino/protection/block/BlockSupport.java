package quarino.protection.block;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PermissionInfo;
import android.widget.ListView;

import quarino.protection.BaseFragment;
import quarino.protection.MainActivity;
import quarino.protection.R;
import quarino.protection.TestSupport;
import quarino.protection.devicemanager.PrivacyAdminReceiver;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPackageManager;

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
        return app().getSharedPreferences("state_shared_preferences", Context.MODE_PRIVATE);
    }

    static ComponentName admin() {
        return new ComponentName(app(), PrivacyAdminReceiver.class);
    }

    static DevicePolicyManager dpm() {
        return (DevicePolicyManager) app().getSystemService(Context.DEVICE_POLICY_SERVICE);
    }

    static void makeAdmin() {
        shadowOf(dpm()).setActiveAdmin(admin());
    }

    /** A launchable app named "Open Camera" that asks for the camera and the microphone. */
    static void installCameraApp() {
        ShadowPackageManager packages = shadowOf(app().getPackageManager());
        for (String name : new String[]{"android.permission.CAMERA", "android.permission.RECORD_AUDIO"}) {
            PermissionInfo permission = new PermissionInfo();
            permission.name = name;
            permission.packageName = "android";
            permission.protectionLevel = PermissionInfo.PROTECTION_DANGEROUS;
            packages.addPermissionInfo(permission);
        }
        PackageInfo info = new PackageInfo();
        info.packageName = CAMERA_APP;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = CAMERA_APP;
        info.applicationInfo.nonLocalizedLabel = "Open Camera";
        info.applicationInfo.sourceDir = "/data/app/" + CAMERA_APP + "/base.apk";
        info.requestedPermissions = new String[]{"android.permission.CAMERA", "android.permission.RECORD_AUDIO"};
        packages.installPackage(info);
        ComponentName main = new ComponentName(CAMERA_APP, CAMERA_APP + ".Main");
        packages.addActivityIfNotPresent(main);
        IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        packages.addIntentFilterForActivity(main, launcher);
    }

    /** Opens a drawer entry as a user taps it and waits for its screen. */
    static <T extends BaseFragment> T open(MainActivity activity, int position, Class<T> screen) {
        ListView menu = activity.findViewById(R.id.lst_menu_items);
        menu.performItemClick(menu.getAdapter().getView(position, null, menu), position, position);
        TestSupport.waitFor(() -> screen.isInstance(activity.getCurrentFragment()));
        TestSupport.idle(300);
        return screen.cast(activity.getCurrentFragment());
    }
}
