package quarino.protection.apps;

import java.util.Date;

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

    /**
     * Licence states, also stored as "current_active_option". NONE (0) means no state received.
     * The About dialog's and the licence check's names stand for the same states.
     */
    public static int NONE = 0;
    public static int NOT_ACTIVATED = 10;
    public static int TRIAL = 11;
    public static int EXPIRED = 12;
    public static int CODE_ACTIVATED = 13;
    public static int SUBSCRIBED = 14;
    public static int PURCHASED = 15;
    public static int INSTALLED = 16;

    public static int TRIAL_ACTIVE = TRIAL;
    public static int TRIAL_EXPIRED = EXPIRED;
    public static int PRO_SUBSCRIBED = SUBSCRIBED;
    public static int PRO_PURCHASED = PURCHASED;

    public static int STATUS_CODE = CODE_ACTIVATED;
    public static int STATUS_OPTION = SUBSCRIBED;
    public static int STATUS_TRIAL = TRIAL;
    public static int STATUS_DEFAULT = NOT_ACTIVATED;

    private static final long DAY_MILLIS = 24L * 60 * 60 * 1000;

    private int status;
    private int progress;
    /**
     * End of the licence or trial in milliseconds since 1970, 0 when it has none.
     */
    private long expiry;

    public ScanStatus() {
        progress = 0;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    /**
     * The licence state: the same value as getStatus.
     */
    public int getState() {
        return status;
    }

    public String getDetail() {
        return expiry == 0 ? "" : "expires " + new Date(expiry);
    }

    public long getExpiry() {
        return expiry;
    }

    public void setExpiry(long expiry) {
        this.expiry = expiry;
    }

    /**
     * Whole days until the expiry, a started day counting as one: 14 on the day a 14-day trial
     * starts, 0 or less once it has run out.
     */
    public int getDaysLeft() {
        return (int) Math.ceil((expiry - System.currentTimeMillis()) / (double) DAY_MILLIS);
    }

    public int getProgress() {
        return progress;
    }

    public void setProgress(int progress) {
        this.progress = progress;
    }
}
