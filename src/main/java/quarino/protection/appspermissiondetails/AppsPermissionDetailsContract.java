/*
 * Lists the calls the apps-per-permission presenter makes on its screen: the app list and a
 * progress on/off pair.
 */
package quarino.protection.appspermissiondetails;

import quarino.protection.apps.AppInfo;

import java.util.List;

public interface AppsPermissionDetailsContract {

    interface AppsPermissionDetailsView {
        void showApps(List<AppInfo> apps);
        void showProgress();
        void hideProgress();
    }
}
