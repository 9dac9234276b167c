/*
 * Asks a shared caching repository for all apps and keeps those with a camera or audio-recording
 * permission group. It splits them into a priority group and the rest, sorts each group by name
 * and passes the combined list to the view. Loading is shown before each asynchronous call and
 * hidden in that call's callback. Per-app camera and microphone changes go straight to the
 * repository. The master switch goes to a shared state singleton.
 */
package quarino.protection.cammicblock;

import quarino.protection.AdSettings;
import quarino.protection.apps.AppGroup;
import quarino.protection.apps.AppInfo;
import quarino.protection.ignored.AppRepository;
import quarino.protection.ignored.CachingAppRepository;
import quarino.protection.ignored.MessagingAppList;
import quarino.protection.ignored.ScanController;
import quarino.protection.ignored.StateRepository;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class CamMicBlockPresenterImpl implements CamMicBlockContract.Presenter {

    /**
     * Set once in the constructor and used by both callbacks to report results and loading state.
     */
    CamMicBlockContract.CamMicBlockView view;

    private final AppRepository permissionRepository;
    private final ScanController mainSwitchManager;

    public CamMicBlockPresenterImpl(CamMicBlockContract.CamMicBlockView view) {
        this.view = view;
        permissionRepository = CachingAppRepository.getInstance();
        mainSwitchManager = StateRepository.getInstance();
    }

    @Override
    public void loadApps() {
        // Loading is shown before the request, and hidden only inside onApps after the list has
        // been delivered.
        view.showLoading();

        permissionRepository.loadApps(new AppRepository.AppsCallback() {
            @Override
            public void onApps(List<AppInfo> apps) {
                List<AppInfo> cameraMicApps = new ArrayList<>();
                List<AppInfo> allApps = new ArrayList<>();
                List<AppInfo> priorityApps = new ArrayList<>();
                List<AppInfo> otherApps = new ArrayList<>();

                for (AppInfo app : apps) {
                    List<AppGroup> appGroups = app.getGroups();

                    for (final AppGroup group : appGroups) {
                        // Only the last dot-separated part of the group name is compared. For a
                        // name such as a.b.CAMERA, only CAMERA is checked against the two
                        // permission strings, ignoring case.
                        String[] path = group.getName().split("\\.");
                        // The contains check skips an app that is already listed, so an app with
                        // both a camera and a microphone group appears once. The check is a linear
                        // scan of the list so far.
                        if (!cameraMicApps.contains(app) && (path[path.length - 1].equalsIgnoreCase(AdSettings.RuntimePermission.CAMERA.toString())
                                || path[path.length - 1].equalsIgnoreCase(AdSettings.RuntimePermission.RECORD_AUDIO.toString()))) {
                            cameraMicApps.add(app);
                        }
                    }
                }

                // Messaging and camera apps are listed first, the rest after them
                for (AppInfo info : cameraMicApps) {
                    // An app counts as priority if its package is in the messaging list or its
                    // lower-cased name contains "camera". For example, "Camera Pro" qualifies even
                    // when its package is not listed.
                    if (MessagingAppList.messagingApps.contains(info.getPackageName()) || info.getAppName().toLowerCase().contains("camera")) {
                        priorityApps.add(info);
                    } else {
                        otherApps.add(info);
                    }
                }

                // Each group is sorted by app name, ignoring case, so "zoom" and "Zoom" order the
                // same. The groups are sorted separately so that priority apps stay ahead
                // regardless of name.
                Collections.sort(priorityApps, new Comparator() {
                    @Override
                    public int compare(Object o1, Object o2) {
                        return compareApps((AppInfo) o1, (AppInfo) o2);
                    }

                    public int compareApps(AppInfo o1, AppInfo o2) {
                        return o1.getAppName().compareToIgnoreCase(o2.getAppName());
                    }
                });

                Collections.sort(otherApps, new Comparator() {
                    @Override
                    public int compare(Object o1, Object o2) {
                        return compareApps((AppInfo) o1, (AppInfo) o2);
                    }

                    public int compareApps(AppInfo o1, AppInfo o2) {
                        return o1.getAppName().compareToIgnoreCase(o2.getAppName());
                    }
                });

                // Priority apps are added first, so for example an app named "Zoom" in the
                // priority group comes before one named "Alpha" in the other group.
                allApps.addAll(priorityApps);
                allApps.addAll(otherApps);

                view.showApps(allApps);
                view.hideLoading();
            }
        });

    }

    @Override
    public void setCameraEnabled(String packageName, boolean enabled) {
        // The enabled flag goes straight to the repository for this package.
        permissionRepository.setCameraEnabled(packageName, enabled);
    }

    @Override
    public void setMicEnabled(String packageName, boolean enabled) {
        // The enabled flag goes straight to the repository for this package.
        permissionRepository.setMicEnabled(packageName, enabled);
    }

    @Override
    public void setMainSwitch(boolean on) {
        view.showLoading();
        // Loading stays visible until the controller calls back. The callback then hides it.
        mainSwitchManager.setActiveProtection(on, new ScanController.ConfirmCallback() {
            @Override
            public void onConfirmed(boolean confirmed) {
                view.hideLoading();
            }
        });
    }

}
