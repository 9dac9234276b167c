/*
 * Builds the app list from the live package manager. Each activity that answers the launcher
 * intent becomes an AppInfo with name, installer, source path and icon. That AppInfo then passes
 * through classifyApp, attachPermissions and assessRisk in that order. The order matters:
 * attachPermissions sets the score from non-normal permissions, assessRisk adds the scanner's
 * count to it, and the risk level uses both the score and the app type. Apps with several launcher
 * activities are kept once, and the finished list reaches the callback before loadApps returns.
 */
package quarino.protection.ignored;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PermissionInfo;
import android.content.pm.ResolveInfo;
import android.util.Log;

import quarino.protection.AdSettings;
import quarino.protection.PSApplication;
import quarino.protection.apps.AppGroup;
import quarino.protection.apps.AppInfo;
import quarino.protection.utilities.AppScanner;

import java.util.ArrayList;
import java.util.List;

public class PackageRepository implements AppRepository {

    private static String TAG = PackageRepository.class.getSimpleName();

    private static PackageRepository REPO_INSTANCE = null;

    private final Context context;

    /**
     * Created lazily on the first call and reused afterwards.
     */
    public static PackageRepository getInstance(){
        if (REPO_INSTANCE == null) {
            Log.i(TAG, "create REPO_INSTANCE ");
            REPO_INSTANCE = new PackageRepository(PSApplication.getAppContext());
        }
        Log.i(TAG, "return REPO_INSTANCE");
        return REPO_INSTANCE;
    }

    private PackageRepository(Context context) { this.context = context; }

    @Override
    public void loadSummary(SummaryCallback callback) { }

    @Override
    public void loadApps(AppsCallback callback) {

        PackageManager pm = PSApplication.getAppContext().getPackageManager();
        List<AppInfo> data = new ArrayList<AppInfo>();

        Intent launcherIntent = new Intent(Intent.ACTION_MAIN, null);
        launcherIntent.addCategory(Intent.CATEGORY_LAUNCHER);

        // Flags 0 adds no extra match filtering, and only packages with a launcher activity are
        // listed, so packages without one never appear.
        List<ResolveInfo> list = pm.queryIntentActivities(launcherIntent, 0);
        for (ResolveInfo resolveInfo : list) {
            ApplicationInfo applicationInfo = resolveInfo.activityInfo.applicationInfo;
            AppInfo appInfo = new AppInfo();

            appInfo.setPackageName(applicationInfo.packageName);
            appInfo.setName(pm.getApplicationLabel(applicationInfo).toString());

            appInfo.setInstaller (pm.getInstallerPackageName (applicationInfo.packageName));
            appInfo.setSourceDir(applicationInfo.sourceDir);
            appInfo.setIcon(pm.getApplicationIcon(applicationInfo));

            classifyApp(appInfo, applicationInfo);
            attachPermissions(appInfo);
            assessRisk(appInfo);

            // One app can expose several launcher activities; this case-insensitive check keeps
            // only the first AppInfo per package. Each duplicate is still fully scanned before it
            // is dropped.
            if (!containsPackage(appInfo, data))
                data.add (appInfo);
        }

        callback.onApps(data);
    }

    /**
     * Linear search, so building the list grows quadratically with the number of launcher entries.
     */
    private  boolean containsPackage(AppInfo appInfo, List<AppInfo> list)
    {
        for(AppInfo info : list)
            if(info.getPackageName().equalsIgnoreCase(appInfo.getPackageName()))
                return true;
        return false;
    }

    @Override
    public void loadPermissions(PermissionsCallback callback) {
    }

    @Override
    public List<AppGroup> getPermissions() {
        return null;
    }

    @Override
    public void loadApp(String packageName, AppCallback callback) {
    }

    @Override
    public void saveApps(List<AppInfo> apps) {
    }

    @Override
    public void setCameraEnabled(String packageName, boolean enabled) {    }

    @Override
    public void setMicEnabled(String packageName, boolean enabled) {    }


    /**
     * The score (non-normal permission count plus scanner findings) maps to levels: 0 gives 0, 1
     * to 5 gives 1, 6 to 20 gives 2, and above 20 gives 3. Example: 3 non-normal permissions plus
     * 4 findings give score 7 and level 2. A negative total matches no branch and leaves the level
     * as it was. Any exception, including one from the scan, is printed and stops the remaining
     * steps, and the app is still returned.
     */
    private AppInfo assessRisk(AppInfo appInfo)
    {
        try {
            PackageManager manager = context.getPackageManager();
            AppScanner appScanner = new AppScanner(PSApplication.getAppContext(), appInfo.getPackageName(), null, null);
            StatusInfo statusInfo = appScanner.scan();

            // Adds to the existing score rather than replacing it, so this step must run after
            // attachPermissions.
            appInfo.setScore(statusInfo.getCount() + appInfo.getScore());

            // trusted apps and apps without findings get the lowest level
            if (appInfo.getScore() == 0
                    || appInfo.getAppType() == 2)
                appInfo.setRiskLevel(0);
            else if (appInfo.getScore() > 0 && appInfo.getScore() <= 5)
                appInfo.setRiskLevel(1);
            else if (appInfo.getScore() > 5 && appInfo.getScore() <= 20)
                appInfo.setRiskLevel(2);
            else if (appInfo.getScore() > 20)
                appInfo.setRiskLevel(3);
        }
        catch (Exception ex){ex.printStackTrace();}

        return  appInfo;
    }

    /**
     * Keeps only requested permissions that isKnownPermission accepts and resolves each one to a
     * name, description and base protection level. Non-normal entries are listed before normal
     * ones. The score becomes the number of non-normal entries; with none, setScore is not called
     * and the score keeps its prior value. Example: two known non-normal permissions and one known
     * normal one give score 2, with the normal one last.
     */
    private AppInfo attachPermissions (AppInfo appInfo)
    {
        PackageManager pm = PSApplication.getAppContext().getPackageManager();
        List<AppGroup> groups = new ArrayList<>();
        List<AppGroup> normalGroups = new ArrayList<>();

        try {
            PackageInfo pInfo = pm.getPackageInfo(appInfo.getPackageName(), PackageManager.GET_PERMISSIONS);
            if (pInfo.requestedPermissions != null && pInfo.requestedPermissions.length > 0) {
                for (String perm : pInfo.requestedPermissions) {
                    // A lookup failure for one permission is swallowed, so the remaining
                    // permissions are still processed.
                    try {
                        if (isKnownPermission(perm)) {
                            PermissionInfo perminfo = pm.getPermissionInfo(perm, PackageManager.GET_META_DATA);
                            AppGroup myPerm = new AppGroup();
                            if (perminfo.name != null)
                                myPerm.setName(perminfo.name);
                            else
                                myPerm.setName("n/a");
                            CharSequence description = perminfo.loadDescription(pm);
                            String content = description != null ? description.toString() : null;
                            if (content != null)
                                myPerm.setDescription(content);
                            else
                                myPerm.setDescription("n/a");
                            // The base level only: the platform adds flags such as instant.
                            int level = perminfo.protectionLevel & PermissionInfo.PROTECTION_MASK_BASE;
                            myPerm.setProtectionLevel(level);

                            if(level == PermissionInfo.PROTECTION_NORMAL)
                                normalGroups.add(myPerm);
                            else
                                groups.add(myPerm);
                        }
                    } catch (Exception e)
                    {
                    }
                }
            }

        } catch (PackageManager.NameNotFoundException e) {
            // An unknown package falls through with both lists empty and still gets an empty
            // permission list below.
            e.printStackTrace();
        }

        List<AppGroup> all = new ArrayList<>();
        if(groups.size() > 0) {
            all.addAll(groups);
            appInfo.setScore(groups.size());
        }
        if(normalGroups.size() > 0)
            all.addAll(normalGroups);
        appInfo.setPermissions(all);

        return appInfo;
    }

    private AppInfo classifyApp(AppInfo appInfo, ApplicationInfo applicationInfo)
    {
        // System apps are type 0 even if they appear in TrustedAppList.trustedApps, because the
        // flag test comes first. Type 2 applies only to non-system packages in that list, and
        // every other package is type 1.
        if ((applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) == ApplicationInfo.FLAG_SYSTEM)
            appInfo.setAppType(0);
        else if (TrustedAppList.trustedApps.contains(applicationInfo.packageName))
            appInfo.setAppType(2);
        else
            appInfo.setAppType(1);

        return appInfo;
    }

    /**
     * Compares only the text after the last dot, case-insensitively, with the toString of every
     * value of both AdSettings enums. So android.permission.CAMERA and some.other.CAMERA both
     * match a value whose toString is CAMERA, and a name without dots is compared whole.
     */
    private boolean isKnownPermission(String permission)
    {
        boolean contains = false;

        String array[] = permission.split("\\.");
        permission = array[array.length - 1];
        for(AdSettings.OptionalPermission item : AdSettings.OptionalPermission.values()) {
            if (permission.equalsIgnoreCase(item.toString())) {
                contains = true;
            }
        }

        for(AdSettings.RuntimePermission item : AdSettings.RuntimePermission.values()) {
            if (permission.equalsIgnoreCase(item.toString())) {
                contains = true;
            }
        }

        return contains;
    }

}
