/*
 * Callbacks a settings screen implements so SettingsPresenter can signal loading, loaded device
 * data and completion.
 */
package quarino.protection.settings;

import quarino.protection.apps.DeviceInfo;

public interface SettingsContract {

    interface SettingsView {

        void onLoading();

        void onDeviceLoaded(DeviceInfo deviceInfo);

        void onDone();
    }
}
