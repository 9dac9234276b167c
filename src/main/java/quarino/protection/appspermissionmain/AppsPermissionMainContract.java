/*
 * Lists the calls the permission-list presenter makes on its screen: the grouped permissions and
 * showing or hiding progress.
 */
package quarino.protection.appspermissionmain;

import quarino.protection.apps.AppGroup;

import java.util.List;

public interface AppsPermissionMainContract {

    interface AppsPermissionMainView {
        void showPermissions(List<AppGroup> permissions);
        void showProgress();
        void hideProgress();
    }
}
