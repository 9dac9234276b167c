package quarino.protection.privacymain;

import quarino.protection.apps.AppSummary;

/**
 * Contract between the privacy main screen and its presenter.
 */
public interface PrivacyMainContract {

    /**
     * Implemented by PrivacyMainFragment to receive summaries.
     */
    interface View2 {

        void showSummary(AppSummary summary);
    }
}
