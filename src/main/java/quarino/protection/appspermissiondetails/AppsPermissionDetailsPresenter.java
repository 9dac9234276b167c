/*
 * Feeds the apps of one permission group to the view. loadPermission reads them synchronously from
 * the group itself and calls the view's progress methods back to back before showApps.
 */
package quarino.protection.appspermissiondetails;

import android.util.Log;

import quarino.protection.apps.AppGroup;
import quarino.protection.ignored.AppRepository;

public class AppsPermissionDetailsPresenter {

    private AppsPermissionDetailsContract.AppsPermissionDetailsView view;
    private AppRepository repository;

    public AppsPermissionDetailsPresenter(AppsPermissionDetailsContract.AppsPermissionDetailsView view, AppRepository repository) {
        this.view = view;
        this.repository = repository;
    }

    public void loadPermission(AppGroup permission) {
        view.showProgress();
        view.hideProgress();
        if (permission == null) {
            Log.e(getClass().getSimpleName(), "PERMISSION IS NULL");
        }
        view.showApps(permission.getApps());
    }
}
