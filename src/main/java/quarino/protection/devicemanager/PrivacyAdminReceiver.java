/*
 * Responds to the app gaining or losing device administrator rights, mostly with toasts. When the
 * rights are removed it switches off camera and microphone blocking, clears the stored blocking
 * flags and turns active protection off.
 */
package quarino.protection.devicemanager;

import android.app.admin.DeviceAdminReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.widget.Toast;

import quarino.protection.R;
import quarino.protection.ignored.ScanController;
import quarino.protection.ignored.StateRepository;
import quarino.protection.utilities.CameraMicBlocker;

public class PrivacyAdminReceiver extends DeviceAdminReceiver {

    void showToast(Context context, String msg) {
        Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onEnabled(Context context, Intent intent) {
        showToast(context, context.getString(R.string.device_admin_added));
    }

    @Override
    public CharSequence onDisableRequested(Context context, Intent intent) {
        // The returned text is shown to the user as a warning before admin rights are removed.
        return context.getString(R.string.device_admin_disable_requested);
    }

    @Override
    public void onDisabled(Context context, Intent intent) {
        CameraMicBlocker.setCameraBlocking(false);
        CameraMicBlocker.setMicBlocking(false);
        SharedPreferences.Editor editor = context.getSharedPreferences("state_shared_preferences", Context.MODE_PRIVATE).edit();
        editor.putBoolean("cam_block_enabled", false);
        editor.putBoolean("mic_block_enabled", false);
        // commit writes synchronously, so the cleared flags are in place before this method
        // returns, and ScreenReceiver, which acts only when one of them is true, stops handling
        // screen events.
        editor.commit();

        // The callback ignores the result.
        StateRepository.getInstance().setActiveProtection(false, new ScanController.ConfirmCallback() {
            @Override
            public void onConfirmed(boolean active) {
            }
        });
        showToast(context, context.getString(R.string.device_admin_removed));
    }

    @Override
    public void onPasswordChanged(Context context, Intent intent) {
        showToast(context, context.getString(R.string.device_admin_password_changed));
    }
}
