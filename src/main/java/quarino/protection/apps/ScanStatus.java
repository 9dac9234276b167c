package quarino.protection.apps;

/**
 * A new instance starts at status 0, which equals IDLE, with progress 0. FAILED is the only
 * negative code.
 */
public class ScanStatus {

    public static int IDLE = 0;
    public static int RUNNING = 1;
    public static int COMPLETED = 2;
    public static int CANCELLED = 3;

    public static int FAILED = -1;

    private int status;
    private int progress;

    public ScanStatus() {
        progress = 0;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public int getProgress() {
        return progress;
    }

    public void setProgress(int progress) {
        this.progress = progress;
    }
}
