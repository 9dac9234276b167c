/*
 * Handles screen broadcasts by first logging the foreground and recent packages. If camera or
 * microphone blocking is switched on in the shared state preferences and the app is an active
 * device administrator, it applies the blocks when the screen turns off. Any other action it
 * receives is treated as the screen turning on, which only notifies the service and asks for a
 * white-list refresh.
 */
package quarino.protection.devicemanager;

import android.app.admin.DevicePolicyManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.util.Log;

import quarino.protection.PSApplication;
import quarino.protection.realtime.AppInstalledService;
import quarino.protection.utilities.CameraMicBlocker;

import java.util.List;

public class ScreenReceiver extends BroadcastReceiver {

    private static final String TAG = ScreenReceiver.class.getSimpleName();

    @Override
    public void onReceive(Context context, Intent intent) {
        Log.e(TAG, "onReceive: screen");
        Log.e(TAG, "Currently running package : " + CameraMicBlocker.getForegroundPackage(context));
        Log.e(TAG, "--------------All running packages list-----------------");
        List<String> packages = CameraMicBlocker.getRecentPackages(context);
        if (packages.size() > 0)
            for (String pkg : packages) {
                Log.e(TAG, pkg);
            }
        else
            Log.e(TAG, "packages size is " + packages.size());
        Log.e(TAG, "------------------------------------------------");

        SharedPreferences sharedPreferences = context.getSharedPreferences("state_shared_preferences", Context.MODE_PRIVATE);
        // PrivacyAdminReceiver clears these flags when admin rights are removed; with both false
        // nothing beyond the logging happens.
        boolean blockingEnabled = sharedPreferences.getBoolean("cam_block_enabled", false) || sharedPreferences.getBoolean("mic_block_enabled", false);
        if (blockingEnabled) {
            handleScreenEvent(context, intent);
        }
    }

    private void handleScreenEvent(Context context, Intent intent) {
        SharedPreferences sharedPreferences = context.getSharedPreferences("state_shared_preferences", Context.MODE_PRIVATE);
        DevicePolicyManager devicePolicyManager= (DevicePolicyManager)context.getSystemService(Context.DEVICE_POLICY_SERVICE);
        // Checked first because DevicePolicyManager.setCameraDisabled throws a SecurityException
        // for an inactive admin component.
        boolean admin=devicePolicyManager.isAdminActive(getAdminComponent());

        if (admin) {
            if (Intent.ACTION_SCREEN_OFF.equals(intent.getAction())) { //screen off
                if (sharedPreferences.getBoolean("cam_block_enabled", false)) {
                    devicePolicyManager.setCameraDisabled(getAdminComponent(), true);
                }

                if (sharedPreferences.getBoolean("mic_block_enabled", false)) {
                    CameraMicBlocker.setMicBlocking(true);
                }
                // Set on every screen-off handled here, whichever of the two blocks applied above.
                CameraMicBlocker.blockingActive = true;

                Log.e(TAG, "toggleCamera: off");

                AppInstalledService.onScreenOff();
            } else { //screen on
                AppInstalledService.onScreenOn();

                CameraMicBlocker.requestWhiteListRefresh();
            }
        }
    }

    private ComponentName getAdminComponent() {
        // Names PrivacyAdminReceiver in this app's package, the component whose admin status is
        // checked and used for the camera policy.
        return new ComponentName(PSApplication.getAppContext(), PrivacyAdminReceiver.class);
    }
}
