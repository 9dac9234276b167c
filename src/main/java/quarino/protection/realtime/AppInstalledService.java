package quarino.protection.realtime;

import android.app.Service;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.IBinder;
import android.support.v4.app.NotificationCompat;

import quarino.protection.PSApplication;
import quarino.protection.R;
import quarino.protection.devicemanager.ScreenReceiver;
import quarino.protection.utilities.CameraMicBlocker;

/**
 * The protection service. Screen on and off broadcasts reach only receivers registered at run
 * time, so ScreenReceiver is registered while the service runs. Started with the
 * "privacy.shield.action.startforeground" action it runs in the foreground with a notification.
 */
public class AppInstalledService extends Service {

    private static final String ACTION_START_FOREGROUND = "privacy.shield.action.startforeground";
    private static final int NOTIFICATION_ID = 1;

    private ScreenReceiver screenReceiver;

    @Override
    public void onCreate() {
        super.onCreate();
        screenReceiver = new ScreenReceiver();
        IntentFilter filter = new IntentFilter(Intent.ACTION_SCREEN_OFF);
        filter.addAction(Intent.ACTION_SCREEN_ON);
        registerReceiver(screenReceiver, filter);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null && ACTION_START_FOREGROUND.equals(intent.getAction())) {
            startForeground(NOTIFICATION_ID, new NotificationCompat.Builder(this)
                    .setContentTitle(getString(R.string.app_name_short))
                    .setContentText(getString(R.string.camera_mic_block))
                    .setSmallIcon(R.mipmap.ic_launcher)
                    .setOngoing(true)
                    .build());
        }
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        unregisterReceiver(screenReceiver);
        stopForeground(true);
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    /**
     * The camera is blocked while the screen is off: the white list is read again meanwhile, so
     * that onScreenOn sees the current one.
     */
    public static void onScreenOff() {
        CameraMicBlocker.refreshWhiteListedApps();
    }

    /**
     * A white-listed app left in the foreground while the screen was off started without the
     * camera, so it gets the camera back and is restarted.
     */
    public static void onScreenOn() {
        String foregroundPackage = CameraMicBlocker.getForegroundPackage(PSApplication.getInstance());
        if (CameraMicBlocker.isAppWhiteListed(foregroundPackage, false)) {
            CameraMicBlocker.onBlockRequestWithRestart(foregroundPackage);
        }
    }
}
