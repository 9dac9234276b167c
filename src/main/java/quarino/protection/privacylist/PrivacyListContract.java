/*
 * Callbacks a presenter uses to show a filtered app list and loading state.
 */
package quarino.protection.privacylist;

import quarino.protection.apps.AppInfo;

import java.util.List;

public interface PrivacyListContract {

	interface PrivacyListView {

		void showAppList(List<AppInfo> selectedApps);

		void showProgress();

		void hideProgress();
	}
}
