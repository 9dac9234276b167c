/*
 * Works out the protection status by verifying the stored activation code with RegistrationClient
 * and mapping the returned license to a ScanStatus. requestState posts the work to
 * ViewUtils.uiThread, and fetchRemoteState sends the code with the device's ANDROID_ID. The
 * listener then picks a status and sets AdSettings.ReleaseFlags.isRelease. It stores the new
 * status in PSApplication, or falls back to the stored one when no status was chosen. Both
 * preferences read here live in state_shared_preferences.
 */
package quarino.protection.ignored;

import android.content.Context;
import android.provider.Settings;

import quarino.protection.AdSettings;
import quarino.protection.PSApplication;
import quarino.protection.apps.LicenseInfo;
import quarino.protection.apps.ScanStatus;
import quarino.protection.retrofit.RegistrationClient;
import quarino.protection.utilities.ViewUtils;

import java.text.SimpleDateFormat;
import java.util.Locale;

public class ProtectionStateManager implements StateProvider {

    private static final String TAG = ProtectionStateManager.class.getSimpleName();

    private final Context context;

    private SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);

    public ProtectionStateManager(Context context) {
        this.context = context;
    }

    /**
     * Whenever the listener runs, the callback receives a status, either the newly chosen one or
     * PSApplication.getState(). A failed verify reaches the same path with null.
     */
    @Override
    public void requestState(final StateProviderCallback callback) {

        ViewUtils.uiThread.post(new Runnable() {
            @Override
            public void run() {

                fetchRemoteState(new StateListener() {
                    @Override
                    public void onStateLoaded(LicenseInfo information) {
                        ScanStatus callbackStatus = new ScanStatus();

                        // Order of checks matters: a "code" license wins over an active option,
                        // which wins over "trial". Only trial and default carry an expiry and set
                        // ReleaseFlags.isRelease to true. A null result leaves the status unset.
                        if (information != null) {
                            // The type comparisons are exact and case-sensitive, so a value such
                            // as "Code" or "TRIAL" falls through to the later checks.
                            if(information.getType().equals("code"))
                            {
                                callbackStatus.setStatus(ScanStatus.STATUS_CODE);
                                AdSettings.ReleaseFlags.isRelease = false;
                            }
                            else if(isOptionActive()){
                                callbackStatus.setStatus(ScanStatus.STATUS_OPTION);
                                AdSettings.ReleaseFlags.isRelease = false;
                            }

                            else if(information.getType().equals("trial")) {
                                callbackStatus.setStatus(ScanStatus.STATUS_TRIAL);
                                callbackStatus.setExpiry(information.getExpiry());
                                AdSettings.ReleaseFlags.isRelease = true;
                            }
                            else{
                                callbackStatus.setStatus(ScanStatus.STATUS_DEFAULT);
                                callbackStatus.setExpiry(information.getExpiry());
                                AdSettings.ReleaseFlags.isRelease = true;
                            }
                        }
                        // no state received: fall back to the last stored one
                        if (callbackStatus.getStatus() != 0) {
                            PSApplication.setState(callbackStatus);
                        } else {
                            callbackStatus = PSApplication.getState();
                        }

                        callback.onStateProvided(callbackStatus);
                    }
                });
            }
        });
    }

    /**
     * An unset preference yields STATUS_DEFAULT, so it counts as inactive whenever that constant
     * differs from STATUS_OPTION.
     */
    private boolean isOptionActive()
    {
        int status = context.getSharedPreferences("state_shared_preferences", Context.MODE_PRIVATE).getInt("current_active_option", ScanStatus.STATUS_DEFAULT);
        if(status == ScanStatus.STATUS_OPTION)
            return true;
        return false;
    }

    /**
     * Sends the stored active_code, or a fixed default code when none is stored, together with the
     * device's ANDROID_ID. Both outcomes reach the listener, a failure as null, so requestState
     * then falls back to the stored state.
     */
    private void fetchRemoteState(final StateListener listener) {

        String serialkey = context.getSharedPreferences("state_shared_preferences", Context.MODE_PRIVATE).getString("active_code", null);
        String new_serialkey = "0000";
        if(serialkey != null)
            new_serialkey = serialkey;
        String uid = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        RegistrationClient client = new RegistrationClient(context);
        client.verify2(new_serialkey, uid, new RegistrationClient.VerifyCallback() {
            @Override
            public void onVerified(LicenseInfo licenseInfo) {

                listener.onStateLoaded(licenseInfo);
            }

            @Override
            public void onVerifyFailed(Throwable e) {
                e.printStackTrace();
                listener.onStateLoaded(null);
            }
        });
    }

    /**
     * Lets fetchRemoteState report a license, or null on failure, back to requestState.
     */
    public interface StateListener {
        void onStateLoaded(LicenseInfo state);
    }

}
