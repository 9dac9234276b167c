package quarino.signature;

/**
 * Hears from the ScanEngine. Each caller overrides only the callbacks it needs; the others do
 * nothing.
 */
public abstract class ProtectionEngineListener
{
    /**
     * Progress of a step, e.g. current 2048 of total 4096 bytes downloaded. total is -1 when
     * unknown.
     */
    public void onProgress(String message, int current, int total) {
    }

    /**
     * End of an update: null on success, else what failed.
     */
    public void onCompleted(Exception result) {
    }

    /**
     * End of preparation: null when the definitions are loaded, else what failed.
     */
    public void onError(Exception error) {
    }
}
