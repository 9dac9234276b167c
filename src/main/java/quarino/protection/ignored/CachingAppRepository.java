/*
 * Serves app lists and permission groups by choosing between a fresh scan of installed packages
 * and the stored copy in the database repository. The static needsRefresh flag drives the choice:
 * while it is true, loads go through the package repository, cacheApps writes the scan to the
 * database and clears the flag, and later loads read from the database repository until the flag
 * is set true again. Load requests are posted to ViewUtils.uiThread and results come back through
 * ViewUtils.postToUiThread. The summary is computed from the app list, and camera and microphone
 * switches go straight to the database repository.
 */
package quarino.protection.ignored;

import android.content.Context;
import android.util.Log;

import quarino.protection.PSApplication;
import quarino.protection.apps.AppGroup;
import quarino.protection.apps.AppInfo;
import quarino.protection.apps.AppSummary;
import quarino.protection.utilities.ViewUtils;

import java.util.List;

public class CachingAppRepository implements AppRepository {

    private static String TAG = CachingAppRepository.class.getSimpleName();

    /**
     * Created on the first getInstance call and returned by every later one.
     */
    private static CachingAppRepository REPO_INSTANCE = null;

    /**
     * Starts true so the first load scans installed packages, and cacheApps sets it false once a
     * scan is saved. It is volatile, so a write on one thread is seen by runnables running on
     * another.
     */
    public static volatile boolean needsRefresh = true;
    public static volatile boolean isLoaded = true;

    private AppRepository dbRepository;
    private AppRepository packageRepository;

    Context context;

    public static CachingAppRepository getInstance(){
        if (REPO_INSTANCE == null) {
            Log.i(TAG, "create REPO_INSTANCE ");
            REPO_INSTANCE = new CachingAppRepository(PSApplication.getAppContext());
        }
        Log.i(TAG, "return REPO_INSTANCE");
        return REPO_INSTANCE;
    }

    private CachingAppRepository(Context context) {
        dbRepository = DatabaseRepository.getInstance();
        packageRepository = PackageRepository.getInstance();
        this.context = context;
    }

    /**
     * Counts are derived from loadApps, so the summary follows the same scan-or-database choice
     * and is delivered from inside the apps callback.
     */
    @Override
    public void loadSummary(final SummaryCallback callback) {

        loadApps(new AppsCallback() {
            @Override
            public void onApps(List<AppInfo> listOfApps) {

                // Risk level 0 counts as safe, 1 as lowRisk, 2 as mediumRisk and 3 as highRisk.
                // Other levels count only toward total. Example: levels 0, 1, 3 and 7 give
                // total 4, safe 1, lowRisk 1, highRisk 1.
                int total = 0;
                int mediumRisk = 0;
                int lowRisk = 0;
                int safe = 0;
                int highRisk = 0;

                for(AppInfo info : listOfApps){

                    switch (info.getRiskLevel()){
                        case 0: {
                            safe++;
                            break;
                        }
                        case 1:{
                            lowRisk++;
                            break;
                        }
                        case 2: {
                            mediumRisk++;
                            break;
                        }
                        case 3:{
                            highRisk++;
                            break;
                        }
                    }
                    total++;
                }

                AppSummary summary = new AppSummary(total, safe, lowRisk, mediumRisk, highRisk);
                callback.onSummary(summary);
            }
        });
    }

    /**
     * needsRefresh is read when the posted runnable runs, not when loadApps is called.
     */
    @Override
    public void loadApps(final AppsCallback callback) {
        ViewUtils.uiThread.post(new Runnable() {
            @Override
            public void run() {
                if (needsRefresh) {
                    loadAppsFromPackages(callback);
                }
                else
                    dbRepository.loadApps(new AppsCallback() {
                        @Override
                        public void onApps(final List<AppInfo> apps) {
                            ViewUtils.postToUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    callback.onApps(apps);
                                }
                            });
                        }
                    });
            }
        });
    }

    /**
     * Follows the loadApps choice, but the scan branch rescans apps and then reads permission
     * groups from the database, since the scan returns only apps.
     */
    @Override
    public void loadPermissions(final PermissionsCallback callback) {
        ViewUtils.uiThread.post(new Runnable() {
            @Override
            public void run() {
                if (needsRefresh) {
                    loadPermissionsFromPackages(callback);
                }
                else
                dbRepository.loadPermissions(new PermissionsCallback() {
                    @Override
                    public void onPermissions(final List<AppGroup> appGroups) {
                        ViewUtils.postToUiThread(new Runnable() {
                            @Override
                            public void run() {
                                callback.onPermissions(appGroups);
                            }
                        });
                    }
                });

            }
        });
    }

    @Override
    public List<AppGroup> getPermissions() {
        return null;
    }

    @Override
    public void loadApp(final String packageName, final AppCallback callback) {
        // Reads the database repository regardless of needsRefresh, so it returns stored data
        // rather than a fresh scan.
        dbRepository.loadApp(packageName, new AppCallback() {
            @Override
            public void onApp(final AppInfo appInfo) {
                callback.onApp(appInfo);
            }
        });
    }

    /**
     * PackageRepository.loadApps calls back before returning, so the scan runs on the posting
     * thread and saveApps is called before the list is posted to the caller.
     */
    private void loadAppsFromPackages(final AppsCallback callback) {
        Log.e(TAG, "getTasksNew: ");
        packageRepository.loadApps(new AppsCallback() {
            @Override
            public void onApps(final List<AppInfo> apps) {
                cacheApps(apps);

                ViewUtils.postToUiThread(new Runnable() {
                    @Override
                    public void run() {
                        callback.onApps(apps);
                    }
                });
            }
        });

    }

    private void loadPermissionsFromPackages(final PermissionsCallback callback) {
        Log.e(TAG, "getTasksNew: ");

        packageRepository.loadApps(new AppsCallback() {
            @Override
            public void onApps(final List<AppInfo> apps) {
                cacheApps(apps);

                // Read on the scanning thread right after cacheApps has rewritten the stored apps,
                // outside the posted runnable.
                final List<AppGroup> appGroups = dbRepository.getPermissions();

                ViewUtils.postToUiThread(new Runnable() {
                    @Override
                    public void run() {
                        callback.onPermissions(appGroups);
                    }
                });
            }
        });

    }

    /**
     * saveApps runs before the flag is cleared, so an exception while saving leaves needsRefresh
     * true and the next load scans again.
     */
    private void cacheApps(List<AppInfo> apps) {
        dbRepository.saveApps(apps);
        needsRefresh = false;
}

    @Override
    public void saveApps(List<AppInfo> listOfApps)
    { }

    /**
     * Camera and microphone switches skip the refresh logic and write straight to the stored
     * records.
     */
    @Override
    public void setCameraEnabled(String packageName, boolean enabled) {
        dbRepository.setCameraEnabled(packageName, enabled);
    }

    @Override
    public void setMicEnabled(String packageName, boolean enabled) {
        dbRepository.setMicEnabled(packageName, enabled);
    }
}
