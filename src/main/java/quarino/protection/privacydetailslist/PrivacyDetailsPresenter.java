/*
 * Loads one app from the repository and regroups its permissions before handing the app to the
 * view. In the repository callback, loadAppInfo rebuilds the permission list, hides progress and
 * then calls showAppInfo, so the view always receives the grouped list.
 */
package quarino.protection.privacydetailslist;

import android.content.pm.PermissionInfo;
import android.util.Log;

import quarino.protection.apps.AppGroup;
import quarino.protection.apps.AppInfo;
import quarino.protection.ignored.AppRepository;

import java.util.ArrayList;
import java.util.List;

public class PrivacyDetailsPresenter {
	
	private static final String TAG = PrivacyDetailsPresenter.class.getSimpleName();
	private PrivacyDetailsContract.PrivacyDetailsView view;
	private AppRepository repository;

	public PrivacyDetailsPresenter(PrivacyDetailsContract.PrivacyDetailsView view,
						   AppRepository repository) {
		this.view = view;
		this.repository = repository;
	}

	public void loadAppInfo(final String packageName) {
		view.showProgress();
		repository.loadApp(packageName, new AppRepository.AppCallback() {
			@Override
		   	public void onApp(AppInfo appInfo) {
				buildPermissionList(appInfo);
				view.hideProgress();
				view.showAppInfo(appInfo);
			}
		});
	}
	
	// Orders permissions as: dangerous header, dangerous ones, normal header, normal ones.
	// Headers without entries are dropped.
	private void buildPermissionList(AppInfo app) {
		List<AppGroup> groups = new ArrayList<>();
		// Example: two dangerous permissions and no normal ones give [header -2, d1, d2], so
		// normalHeaderPosition is 3. The normal header added at index 3 then has no entries after
		// it and is removed, which leaves three entries.
		int normalHeaderPosition = 0;
		AppGroup dangerousHeader = new AppGroup();
		dangerousHeader.setProtectionLevel(-2);
		groups.add(dangerousHeader);
		// Permissions with any other protection level are left out of the rebuilt list. The header
		// levels -2 and -1 match neither constant, so rebuilding an already rebuilt list gives the
		// same order.
		for (AppGroup permission: app.getPermissions()) {
			if(permission.getProtectionLevel() == PermissionInfo.PROTECTION_DANGEROUS) {
				Log.e(TAG, "setPermissionsList: danger - " + permission.getName());
				groups.add(permission);
			}
		}
		if(groups.size() == 1) {
			groups.clear();
		} else {
			normalHeaderPosition = groups.size();
		}

		AppGroup normalHeader = new AppGroup();
		normalHeader.setProtectionLevel(-1);
		groups.add(normalHeader);
		for (AppGroup permission: app.getPermissions()) {
			if(permission.getProtectionLevel() == PermissionInfo.PROTECTION_NORMAL) {
				Log.e(TAG, "setPermissionsList: normal - " + permission.getName());
				groups.add(permission);
			}
		}
		if(groups.size() == normalHeaderPosition + 1) {
			groups.remove(normalHeaderPosition);
		}
		app.setPermissions(groups);
	}
}
