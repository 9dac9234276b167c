/*
 * Connects the main privacy screen to the app repository: loadSummary asks the repository for a
 * summary and hands whatever its callback delivers to the view's showSummary, keeping no state of
 * its own.
 */
package quarino.protection.privacymain;

import quarino.protection.apps.AppSummary;
import quarino.protection.ignored.AppRepository;

public class PrivacyMainPresenter {

    PrivacyMainContract.PrivacyMainView view;
    AppRepository repository;

    public PrivacyMainPresenter(PrivacyMainContract.PrivacyMainView view, AppRepository repository) {
        this.view = view;
        this.repository = repository;
    }

    public void loadSummary() {

        repository.loadSummary(new AppRepository.SummaryCallback() {
            @Override
            public void onSummary(AppSummary summary) {

                view.showSummary(summary);
            }
        });
    }
}
