package quarino.protection.settings;

import quarino.protection.PSApplication;
import quarino.protection.apps.DeviceInfo;
import quarino.protection.ignored.ScanController;
import quarino.protection.ignored.ThreatRepositoryImpl;

public class SettingsPresenter {

    private static final String logTag = SettingsPresenter.class.getSimpleName();
    private final ScanController deviceManager;
    private final SettingsContract.SettingsView callback;

    public SettingsPresenter(ScanController dm, SettingsContract.SettingsView sv){
        deviceManager = dm;
        callback = sv;
    }

    public void loadDevice(){
        callback.onLoading();
        deviceManager.loadSettings(new ScanController.ItemCallback() {
            @Override
            public void onItem(DeviceInfo di) {
                callback.onDeviceLoaded(di);
                callback.onDone();
            }
        });
    }

    public void applyAuSelection(int auMultiplier) {
        callback.onLoading();
        deviceManager.setAutomaticUpdate(auMultiplier, new ScanController.ProgressCallback() {
            @Override
            public void onProgress(int progress) {
                callback.onDone();
            }
        });
    }

    public void resetIgnored() {
        callback.onLoading();
        new ThreatRepositoryImpl(PSApplication.getInstance()).clearAll();
        callback.onDone();
    }
}
