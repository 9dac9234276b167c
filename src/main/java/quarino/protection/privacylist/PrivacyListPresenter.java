/*
 * Loads all apps from the repository, keeps those of the requested risk category and sorts them by
 * AppInfo's natural order. It then hides progress and passes the result to the view.
 */
package quarino.protection.privacylist;

import quarino.protection.apps.AppInfo;
import quarino.protection.ignored.AppRepository;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class PrivacyListPresenter {
	
	private static final String TAG = PrivacyListPresenter.class.getSimpleName();
	private PrivacyListContract.PrivacyListView view;
	private AppRepository repository;

	public PrivacyListPresenter(PrivacyListContract.PrivacyListView view,
						   AppRepository repository) {
		this.view = view;
		this.repository = repository;
	}

	public void loadAppsByCategory(final int category) {
		view.showProgress();
		repository.loadApps(new AppRepository.AppsCallback() {
			@Override
		   public void onApps(List<AppInfo> apps) {
				List<AppInfo> selectedList = filterByCategory(category, apps);
				// For category -1 this sorts the repository's own list in place, because
				// filterByCategory returns that list unchanged.
				Collections.sort(selectedList);
				view.hideProgress();
				view.showAppList(selectedList);
			}
		});
	}

	// A category of -1 keeps all apps.
	private List<AppInfo> filterByCategory(int category, List<AppInfo> apps) {
		List<AppInfo> selectedApps = new ArrayList<>();
		if(category != -1) {
			for (AppInfo app: apps) {
				// Example: category 2 keeps only apps whose risk level is 2.
				if(app.getRiskLevel() == category) {
					selectedApps.add(app);
				}
			}
			apps = selectedApps;
		}
		return apps;
	}
}
