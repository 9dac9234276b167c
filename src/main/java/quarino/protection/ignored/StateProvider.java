/*
 * Contract for asynchronous status lookups: requestState delivers a ScanStatus through the
 * callback.
 */
package quarino.protection.ignored;

import quarino.protection.apps.ScanStatus;

public interface StateProvider {

    void requestState(StateProviderCallback callback);

    interface StateProviderCallback {
        void onStateProvided(ScanStatus state);
    }
}
