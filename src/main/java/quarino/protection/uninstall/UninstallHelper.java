/*
 * Removes the app's own PrivacyAdminReceiver from the device administrators when it is active.
 * Otherwise it shows a long toast instead. UninstallFragment calls it only after its own
 * isAdminActive check, so the toast appears only if the state changed between the two checks.
 */
package quarino.protection.uninstall;

import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Context;
import android.widget.Toast;

import quarino.protection.PSApplication;
import quarino.protection.devicemanager.PrivacyAdminReceiver;

public class UninstallHelper {

    public void removeDeviceAdmin() {
        ComponentName adminComponent = new ComponentName(PSApplication.getInstance(), PrivacyAdminReceiver.class);
        DevicePolicyManager devicePolicyManager = (DevicePolicyManager) PSApplication.getInstance().getSystemService(Context.DEVICE_POLICY_SERVICE);
        if (devicePolicyManager.isAdminActive(adminComponent)) {
            devicePolicyManager.removeActiveAdmin(adminComponent);
        } else {
            Toast.makeText(PSApplication.getInstance().getApplicationContext(), "App is not device administrator", Toast.LENGTH_LONG).show();
        }
    }


}
