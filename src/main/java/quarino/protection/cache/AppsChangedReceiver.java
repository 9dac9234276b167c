/*
 * Rebuilds the shared list of user-installed apps whenever this receiver fires. It marks the
 * caching repository as needing a refresh, replaces AppEntry.installedApps with a new empty list,
 * and then fills that list from the package manager. Each non-system application becomes an
 * unselected, enabled entry holding its label and source path.
 */
package quarino.protection.cache;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.util.Log;

import quarino.protection.PSApplication;
import quarino.protection.apps.AppEntry;
import quarino.protection.ignored.CachingAppRepository;

import java.util.ArrayList;
import java.util.List;

public class AppsChangedReceiver extends BroadcastReceiver {

    private static final String TAG = AppsChangedReceiver.class.getSimpleName();

    @Override
    public void onReceive(Context context, Intent intent) {
        Log.e(TAG, "onReceive: apps changed");
        CachingAppRepository.needsRefresh = true;
        CachingAppRepository.isLoaded = true;
        // The list is replaced rather than cleared, so code still holding the old list reference
        // keeps the previous contents.
        AppEntry.installedApps = new ArrayList<>();

        PackageManager packageManager = PSApplication.getInstance().getPackageManager();
        List<ApplicationInfo> installedApplications = packageManager.getInstalledApplications(PackageManager.GET_META_DATA);

        if (installedApplications.size() > 0) {
            for (ApplicationInfo applicationInfo : installedApplications) {
                // A zero FLAG_SYSTEM bit marks a user-installed app, so system apps are left out
                // of the list.
                if ((applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) == 0) {
                    try {
                        final AppEntry appEntry = new AppEntry();

                        appEntry.setName(packageManager.getApplicationLabel(applicationInfo).toString());
                        appEntry.setSourceDir(applicationInfo.sourceDir);
                        appEntry.setSelected(false);
                        appEntry.setEnabled(true);

                        AppEntry.installedApps.add(appEntry);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }
}
