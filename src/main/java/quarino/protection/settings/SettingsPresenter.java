/*
 * Drives the settings screen. Each action first puts the view into its loading state and calls
 * onDone once the work reports back. Device settings and auto-update changes go through
 * ScanController, while ignored threats are cleared through a repository.
 */
package quarino.protection.settings;

import quarino.protection.PSApplication;
import quarino.protection.apps.DeviceInfo;
import quarino.protection.ignored.ScanController;
import quarino.protection.ignored.ThreatRepositoryImpl;

public class SettingsPresenter {

    private static final String logTag = SettingsPresenter.class.getSimpleName();
    private final ScanController deviceManager;
    private final SettingsContract.SettingsView view;

    public SettingsPresenter(ScanController dm, SettingsContract.SettingsView sv){
        deviceManager = dm;
        view = sv;
    }

    public void loadDevice(){
        view.onLoading();
        deviceManager.loadSettings(new ScanController.ItemCallback() {
            @Override
            public void onItem(DeviceInfo deviceInfo) {
                view.onDeviceLoaded(deviceInfo);
                view.onDone();
            }
        });
    }

    public void applyAuSelection(int automaticUpdate) {
        view.onLoading();
        // The progress value is ignored: every onProgress call triggers onDone, so a controller
        // that reports several steps ends loading several times.
        deviceManager.setAutomaticUpdate(automaticUpdate, new ScanController.ProgressCallback() {
            @Override
            public void onProgress(int progress) {
                view.onDone();
            }
        });
    }

    public void resetIgnored() {
        view.onLoading();
        // clearAll runs on the calling thread before onDone, using a fresh repository over the
        // application instance each time.
        new ThreatRepositoryImpl(PSApplication.getInstance()).clearAll();
        view.onDone();
    }
}
