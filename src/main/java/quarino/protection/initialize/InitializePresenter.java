/*
 * Asks the state provider for the protection state, calls showLoading before the request and
 * hideLoading once the result arrives, then passes the state to the view.
 */
package quarino.protection.initialize;

import quarino.protection.apps.ScanStatus;
import quarino.protection.ignored.StateProvider;

public class InitializePresenter {

    InitializeContract.InitializeView view;
    StateProvider model;

    public InitializePresenter(InitializeContract.InitializeView view, StateProvider model) {
        this.view = view;
        this.model = model;
    }

    public void start() {
        view.showLoading();
        // The view receives the state only through this callback.
        model.requestState(new StateProvider.StateProviderCallback() {
            @Override
            public void onStateProvided(ScanStatus scanStatus) {
                view.hideLoading();
                view.onOptionCalculated(scanStatus);
            }
        });
    }
}
