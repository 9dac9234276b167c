package quarino.protection;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PermissionInfo;
import android.os.Looper;
import android.widget.ListView;

import quarino.protection.database.AppDatabase;
import quarino.protection.ignored.CachingAppRepository;
import quarino.protection.ignored.DatabaseRepository;
import quarino.protection.ignored.PackageRepository;
import quarino.protection.ignored.StateRepository;
import quarino.protection.main.MainFragment;
import quarino.protection.utilities.CameraMicBlocker;
import quarino.protection.utilities.LooperThread;
import quarino.protection.utilities.ViewUtils;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowPackageManager;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import standin.StandInServer;

/**
 * Starts the app as Android does, against the stand-in server, and runs its loopers.
 */
public final class TestSupport {

    private static StandInServer server;

    private TestSupport() {
    }

    /**
     * The app keeps its singletons, caches and blocking flags in statics, which outlive a test:
     * each test starts them afresh, as a new process would.
     */
    public static void resetAppState() {
        try {
            for (Object[] field : new Object[][]{{FragmentNavigator.class, "instance"},
                    {AppDatabase.class, "instance"}, {StateRepository.class, "instance"},
                    {CachingAppRepository.class, "REPO_INSTANCE"},
                    {DatabaseRepository.class, "REPO_INSTANCE"},
                    {PackageRepository.class, "REPO_INSTANCE"}}) {
                Field instance = ((Class<?>) field[0]).getDeclaredField((String) field[1]);
                instance.setAccessible(true);
                instance.set(null, null);
            }
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        CachingAppRepository.needsRefresh = true;
        CameraMicBlocker.micBlocking = false;
        CameraMicBlocker.cameraBlocking = false;
        CameraMicBlocker.blockingActive = false;
        CameraMicBlocker.whiteListedActive = false;
        CameraMicBlocker.cameraWhiteListed = false;
        CameraMicBlocker.micWhiteListed = false;
    }

    /** The stand-in server, started once and set as the app's servers. */
    public static StandInServer server() {
        if (server == null) {
            try {
                server = StandInServer.start();
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        }
        server.useForApp();
        return server;
    }

    /** Grants the permissions the start asks for, as a user would on the prompt. */
    public static void grantStartPermissions() {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.RECORD_AUDIO);
    }

    /** Starts MainActivity and waits until Home is shown. */
    public static ActivityController<MainActivity> launch() {
        server();
        grantStartPermissions();
        ActivityController<MainActivity> controller =
                Robolectric.buildActivity(MainActivity.class).setup();
        waitFor(() -> controller.get().getCurrentFragment() instanceof MainFragment);
        return controller;
    }

    /** Opens a drawer entry as a user taps it and waits for its screen. */
    public static <T extends BaseFragment> T openDrawerEntry(MainActivity activity, int position,
                                                             Class<T> screen) {
        ListView menu = activity.findViewById(R.id.lst_menu_items);
        menu.performItemClick(menu.getAdapter().getView(position, null, menu), position, position);
        waitFor(() -> screen.isInstance(activity.getCurrentFragment()));
        idle(300);
        return screen.cast(activity.getCurrentFragment());
    }

    /** Defines a platform permission with its protection level, as the system knows it. */
    public static void definePermission(String name, int level) {
        PermissionInfo permission = new PermissionInfo();
        permission.name = name;
        permission.packageName = "android";
        permission.protectionLevel = level;
        permission.nonLocalizedDescription = "Allows " + name;
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addPermissionInfo(permission);
    }

    /** Installs a launchable app; installer null is an app from no known installer. */
    public static void installApp(String packageName, String label, int flags, String installer,
                                  String... permissions) {
        PackageManager packageManager = RuntimeEnvironment.getApplication().getPackageManager();
        ShadowPackageManager packages = shadowOf(packageManager);
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = packageName;
        info.applicationInfo.nonLocalizedLabel = label;
        info.applicationInfo.flags = flags;
        info.applicationInfo.sourceDir = "/data/app/" + packageName + "/base.apk";
        info.requestedPermissions = permissions;
        packages.installPackage(info);
        ComponentName main = new ComponentName(packageName, packageName + ".Main");
        packages.addActivityIfNotPresent(main);
        IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        packages.addIntentFilterForActivity(main, launcher);
        if (installer != null) {
            packageManager.setInstallerPackageName(packageName, installer);
        }
    }

    /** Runs the app's loopers until the condition holds, letting the clock pass as it goes. */
    public static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 20000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                fail("condition not met in time");
            }
            idle(100);
        }
    }

    /** Lets millis of app time pass, running the main and the app's background loopers. */
    public static void idle(long millis) {
        idleLoopers();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
        try {
            Thread.sleep(10);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        idleLoopers();
    }

    private static void idleLoopers() {
        for (int i = 0; i < 3; i++) {
            for (LooperThread thread : new LooperThread[]{ViewUtils.uiThread, ViewUtils.scanThread}) {
                if (thread.handler != null) {
                    shadowOf(thread.handler.getLooper()).idle();
                }
            }
            shadowOf(Looper.getMainLooper()).idle();
        }
    }
}
