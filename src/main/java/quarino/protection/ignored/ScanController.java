package quarino.protection.ignored;

import quarino.protection.apps.DeviceInfo;

import java.util.Date;

public interface ScanController {

    void startScan();

    /**
     * The answer is passed in as yes, and the callback reports whether scanning resumes.
     */
    void confirm(boolean yes, ConfirmCallback callback);

    /**
     * The delay is in milliseconds, and progress is reported through the callback.
     */
    void scheduleScan(int millisDelay, ProgressCallback callback);

    void setItemCallback(ItemCallback callback);

    void setMessageCallback(MessageCallback callback);

    /**
     * Takes the callback to remove, so only that registration is cleared.
     */
    void clearMessageCallback(MessageCallback messageCallback);

    void setEventCallback(EventCallback callback);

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

        void onConfirmed(boolean resume);
    }

    interface MessageCallback {

        void onMessage(String description);
    }
}
