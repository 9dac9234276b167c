package quarino.protection.ignored;

import quarino.protection.apps.DeviceInfo;

import java.util.Date;

public interface ScanController {

    void openStorePage();

    /**
     * The callback reports the stored value.
     */
    void setActiveProtection(boolean active, ConfirmCallback callback);

    /**
     * automaticUpdate is the update option, 0 (never) to 5, and the callback reports it once stored.
     */
    void setAutomaticUpdate(int automaticUpdate, ProgressCallback callback);

    void loadSettings(ItemCallback callback);

    void fetchLatestVersion(MessageCallback callback);

    void fetchInstalledVersion(MessageCallback callback);

    void loadEngineInfo(EventCallback callback);

    interface ProgressCallback {

        void onProgress(int progress);
    }

    interface ItemCallback {

        void onItem(DeviceInfo item);
    }

    interface EventCallback {
        void onEvent(String name, Date time);
    }

    interface ConfirmCallback {

        void onConfirmed(boolean active);
    }

    interface MessageCallback {

        void onMessage(String version);
    }
}
