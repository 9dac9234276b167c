/*
 * Callbacks a presenter uses to show one app's details and loading state.
 */
package quarino.protection.privacydetailslist;

import quarino.protection.apps.AppInfo;

public interface PrivacyDetailsContract {

	interface PrivacyDetailsView {

		void showAppInfo(AppInfo appInfo);

		void showProgress();

		void hideProgress();
	}
}
