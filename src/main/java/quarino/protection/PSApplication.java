package quarino.protection;

import android.app.AlarmManager;
import android.app.Application;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.os.Handler;
import android.os.Looper;

import quarino.protection.alarm.TrialExpiredAlarmReceiver;
import quarino.protection.apps.ScanStatus;

/**
 * The application: gives the app context and the main-thread handler to the rest of the app, and
 * keeps the licence, trial and purchase state. The state lives in "state_shared_preferences",
 * the lock only while the process runs.
 */
public class PSApplication extends Application implements SharedPreferences.OnSharedPreferenceChangeListener {

    private static final String PREFS = "state_shared_preferences";

    /**
     * The trial runs 14 days from "trial_start".
     */
    private static final long TRIAL_MILLIS = 14L * 24 * 60 * 60 * 1000;

    private static PSApplication instance;

    private Handler handler;
    private boolean locked;

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        handler = new Handler(Looper.getMainLooper());

        // The trial starts on the first run of Home, so its end is scheduled again when
        // "trial_start" is written.
        SharedPreferences prefs = getSharedPreferences(PREFS, MODE_PRIVATE);
        prefs.registerOnSharedPreferenceChangeListener(this);
        scheduleTrialEnd(prefs);
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences prefs, String key) {
        if ("trial_start".equals(key)) {
            scheduleTrialEnd(prefs);
        }
    }

    /**
     * Sets the alarm that posts the trial-expired notification when a started trial runs out.
     * A trial that has already run out gets none.
     */
    private void scheduleTrialEnd(SharedPreferences prefs) {
        if (!prefs.contains("trial_start")) {
            return;
        }
        long end = prefs.getLong("trial_start", 0) + TRIAL_MILLIS;
        if (end <= System.currentTimeMillis()) {
            return;
        }
        Intent intent = new Intent(this, TrialExpiredAlarmReceiver.class);
        PendingIntent pendingIntent = PendingIntent.getBroadcast(this, 0, intent,
                PendingIntent.FLAG_UPDATE_CURRENT);
        AlarmManager alarmManager = (AlarmManager) getSystemService(ALARM_SERVICE);
        alarmManager.set(AlarmManager.RTC_WAKEUP, end, pendingIntent);
    }

    public static PSApplication getInstance() {
        return instance;
    }

    public static Context getAppContext() {
        return instance.getApplicationContext();
    }

    public static Context getContext() {
        return instance.getApplicationContext();
    }

    public static Context getEngineContext() {
        return instance.getApplicationContext();
    }

    /**
     * A handler on the main thread.
     */
    public static Handler getHandler() {
        return instance.handler;
    }

    public static boolean isDebugBuild() {
        return (instance.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
    }

    private static SharedPreferences prefs() {
        return instance.getSharedPreferences(PREFS, MODE_PRIVATE);
    }

    /**
     * The last licence state the check stored as "current_active_option", status 0 when there is
     * none.
     */
    public static ScanStatus getState() {
        ScanStatus state = new ScanStatus();
        state.setStatus(prefs().getInt("current_active_option", ScanStatus.NONE));
        state.setExpiry(prefs().getLong("licence_expiry", 0));
        return state;
    }

    public static void setState(ScanStatus state) {
        prefs().edit()
                .putInt("current_active_option", state.getStatus())
                .putLong("licence_expiry", state.getExpiry())
                .commit();
    }

    /**
     * SUBSCRIBED, PURCHASED or CODE_ACTIVATED when "current_active_option" holds one of them, else
     * the trial: TRIAL with the days left, EXPIRED once 14 days from "trial_start" have passed.
     * Before the first run records "trial_start", the trial counts from now.
     */
    public static ScanStatus getStatus() {
        ScanStatus status = new ScanStatus();
        int option = prefs().getInt("current_active_option", ScanStatus.NONE);
        if (isPurchased() || option == ScanStatus.CODE_ACTIVATED) {
            status.setStatus(option);
        } else {
            status.setExpiry(prefs().getLong("trial_start", System.currentTimeMillis()) + TRIAL_MILLIS);
            status.setStatus(status.getDaysLeft() > 0 ? ScanStatus.TRIAL : ScanStatus.EXPIRED);
        }
        return status;
    }

    /**
     * True when a subscription or purchase is stored; an activated code is no purchase.
     */
    public static boolean isPurchased() {
        int option = prefs().getInt("current_active_option", ScanStatus.NONE);
        return option == ScanStatus.SUBSCRIBED || option == ScanStatus.PURCHASED;
    }

    /**
     * Stores a status the store reported as the active option.
     */
    public static void updateScanStatus(ScanStatus status) {
        prefs().edit().putInt("current_active_option", status.getStatus()).commit();
    }

    /**
     * An expired trial locks the camera and microphone blocking.
     */
    public static void setLocked(boolean locked) {
        instance.locked = locked;
    }

    public static boolean isUnlocked() {
        return !instance.locked;
    }

    public static boolean hasFullAccess() {
        return isUnlocked();
    }

    /**
     * Whether the next MainActivity loads ads.
     */
    public static void setAdsEnabled(boolean enabled) {
        MainActivity.showAds = enabled;
    }

    public static boolean isRealtimeProtectionAvailable() {
        return AdSettings.FeatureFlags.premiumEnabled;
    }
}
