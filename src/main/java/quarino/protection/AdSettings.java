/*
 * Holds app-wide static switches and constants: mutable feature flags for ads, trial and premium,
 * a release flag, a store URL, and two enums of permission names. The flags are public, static and
 * not final, so any code can change them at runtime and later readers see the new value.
 * ReleaseFlags.isRelease is computed once from PSApplication.isDebugBuild() when that nested class
 * is first loaded. FragmentNavigator reads it to decide whether to load interstitial ads.
 */
package quarino.protection;

/**
 * Define global settings related to the in app purchases, ads, etc.
 */
public class AdSettings
{
    /**
     * Define global settings for debugging feature flags
     */
    public static class FeatureFlags
    {
        /**
         * Enable ads by default
         */
        public static boolean adsEnabled = true;

        /**
         * Enable the trial schedule
         */
        public static boolean trialEnabled = true;

        /**
         * Enable the premium features
         */
        public static boolean premiumEnabled = true;
    }

    /**
     * Define global settings for debugging and building release flavors
     */
    public static class ReleaseFlags
    {
        /**
         * True unless the application is a debug build
         */
        public static boolean isRelease = !PSApplication.isDebugBuild();
    }

    /**
     * Interface fields are implicitly public static final, so the URL is built once, the first
     * time StoreLinks is used.
     */
    public interface StoreLinks
    {
        /**
         * The URL is built from the running package name, so PSApplication.getInstance() must
         * already return the application when this is first read.
         */
        String playStoreUrl = "https://play.google.com/store/apps/details?id=" + PSApplication.getInstance
                ().getPackageName() + "&hl=en";
    }

    /**
     * Constant names follow the android.Manifest.permission names; name() gives the bare name
     * without the "android.permission." prefix.
     */
    public enum RuntimePermission
    {
        INTERNET,
        READ_CALENDAR,
        WRITE_CALENDAR,
        CAMERA,
        READ_CONTACTS,
        WRITE_CONTACTS,
        GET_ACCOUNTS,
        ACCESS_FINE_LOCATION,
        ACCESS_COARSE_LOCATION,
        RECORD_AUDIO,
        READ_PHONE_STATE,
        CALL_PHONE,
        READ_CALL_LOG,
        WRITE_CALL_LOG,
        ADD_VOICEMAIL,
        USE_SIP,
        PROCESS_OUTGOING_CALLS,
        BODY_SENSORS,
        SEND_SMS,
        RECEIVE_SMS,
        READ_SMS,
        RECEIVE_WAP_PUSH,
        RECEIVE_MMS,
        READ_EXTERNAL_STORAGE,
        WRITE_EXTERNAL_STORAGE
    }

    /**
     * Same naming scheme as RuntimePermission, kept as a separate group of permissions.
     */
    public enum OptionalPermission
    {
        ACCESS_LOCATION_EXTRA_COMMANDS,
        ACCESS_NETWORK_STATE,
        ACCESS_NOTIFICATION_POLICY,
        ACCESS_WIFI_STATE,
        BLUETOOTH,
        BLUETOOTH_ADMIN,
        BROADCAST_STICKY,
        CHANGE_NETWORK_STATE,
        CHANGE_WIFI_MULTICAST_STATE,
        CHANGE_WIFI_STATE,
        DISABLE_KEYGUARD,
        EXPAND_STATUS_BAR,
        GET_PACKAGE_SIZE,
        INSTALL_SHORTCUT,
        KILL_BACKGROUND_PROCESSES,
        MODIFY_AUDIO_SETTINGS,
        NFC,
        READ_SYNC_SETTINGS,
        READ_SYNC_STATS,
        RECEIVE_BOOT_COMPLETED,
        REORDER_TASKS,
        REQUEST_IGNORE_BATTERY_OPTIMIZATIONS,
        REQUEST_INSTALL_PACKAGES,
        SET_ALARM,
        SET_TIME_ZONE,
        SET_WALLPAPER,
        SET_WALLPAPER_HINTS,
        TRANSMIT_IR,
        UNINSTALL_SHORTCUT,
        USE_FINGERPRINT,
        VIBRATE,
        WAKE_LOCK,
        WRITE_SYNC_SETTINGS,
        BILLING,
        READ_PROFILE,
        WRITE_PROFILE,
        READ_SOCIAL_STREAM,
        WRITE_SOCIAL_STREAM,
        READ_USER_DICTIONARY,
        WRITE_USER_DICTIONARY,
        WRITE_SMS,
        READ_HISTORY_BOOKMARKS,
        WRITE_HISTORY_BOOKMARKS,
        AUTHENTICATE_ACCOUNTS,
        MANAGE_ACCOUNTS,
        USE_CREDENTIALS,
        SUBSCRIBED_FEEDS_READ,
        SUBSCRIBED_FEEDS_WRITE,
        FLASHLIGHT
    }
}
