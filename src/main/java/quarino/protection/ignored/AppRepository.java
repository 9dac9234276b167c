/*
 * Contract for app data sources: each load method hands its result to a single-method callback
 * instead of returning it, so an implementation may answer at once or later, while getPermissions
 * returns its list directly and the remaining methods write apps and per-package camera and
 * microphone switches.
 */
package quarino.protection.ignored;

import quarino.protection.apps.AppGroup;
import quarino.protection.apps.AppInfo;
import quarino.protection.apps.AppSummary;

import java.util.List;

public interface AppRepository {

    void loadSummary(SummaryCallback callback);
    void loadApps(AppsCallback callback);
    void loadPermissions(PermissionsCallback callback);
    List<AppGroup> getPermissions();
    void loadApp(String packageName, AppCallback callback);

    void saveApps(List<AppInfo> apps);
    void setCameraEnabled(String packageName, boolean enabled);
    void setMicEnabled(String packageName, boolean enabled);

    interface SummaryCallback {
        void onSummary(AppSummary summary);
    }

    interface AppsCallback {
        void onApps(List<AppInfo> apps);
    }

    interface PermissionsCallback {
        void onPermissions(List<AppGroup> appGroups);
    }

    interface AppCallback {
        void onApp(AppInfo app);
    }

}
