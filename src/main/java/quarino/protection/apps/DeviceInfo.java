package quarino.protection.apps;

/**
 * The protection settings as stored in "state_shared_preferences": scan behaviour, active
 * protection and the automatic-update choice (0 off, 1–5 for 3, 6, 12, 24 or 48 hours).
 */
public class DeviceInfo {

    private final boolean scanBehavior;
    private final boolean activeProtection;
    private final int automaticUpdate;

    public DeviceInfo(boolean scanBehavior, boolean activeProtection, int automaticUpdate) {
        this.scanBehavior = scanBehavior;
        this.activeProtection = activeProtection;
        this.automaticUpdate = automaticUpdate;
    }

    public boolean isScanBehavior() {
        return scanBehavior;
    }

    public boolean isActiveProtection() {
        return activeProtection;
    }

    public int getAutomaticUpdate() {
        return automaticUpdate;
    }
}
