/*
 * Declares the view callbacks the presenter uses for loading and the calculated protection state.
 */
package quarino.protection.initialize;

import quarino.protection.apps.ScanStatus;

public class InitializeContract {

    interface InitializeView {

        void onOptionCalculated(ScanStatus scanStatus);

        void showLoading();

        void hideLoading();
    }
}
