/*
 * Callbacks a presenter uses to show the risk summary and loading progress.
 */
package quarino.protection.main;

import quarino.protection.apps.AppSummary;

public interface MainContract {

    public interface MainView {

        void showRisk(AppSummary risk);

        void hideProgress();

        void showProgress();
    }
}
