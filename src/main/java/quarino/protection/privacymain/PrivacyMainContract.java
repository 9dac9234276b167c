/*
 * Defines the view callback through which the presenter delivers an app summary.
 */
package quarino.protection.privacymain;

import quarino.protection.apps.AppSummary;

public interface PrivacyMainContract {

    interface PrivacyMainView {

        void showSummary(AppSummary summary);
    }
}
