/*
 * Fetches permission groups from the repository and passes them to the view. loadPermissions shows
 * progress first, then the callback hides it and delivers the list, so the progress bar stays
 * visible from the request until the repository answers.
 */
package quarino.protection.appspermissionmain;

import quarino.protection.apps.AppGroup;
import quarino.protection.ignored.AppRepository;

import java.util.List;

public class AppsPermissionMainPresenter {

    private AppsPermissionMainContract.AppsPermissionMainView view;
    private AppRepository repository;

    public AppsPermissionMainPresenter(AppsPermissionMainContract.AppsPermissionMainView view, AppRepository repository) {
        this.view = view;
        this.repository = repository;
    }

    public void loadPermissions() {
        view.showProgress();
        final AppRepository.PermissionsCallback callback = new AppRepository.PermissionsCallback() {
            @Override
            public void onPermissions(List<AppGroup> permissions) {
                view.hideProgress();
                view.showPermissions(permissions);
            }
        };
        repository.loadPermissions(callback);
    }
}
