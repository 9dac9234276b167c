/*
 * Runs the home screen: it shows the count of high-risk apps and two switches for blocking the
 * camera and microphone, and it runs the trial or subscription check when the view is created.
 * onCreateView binds the views and makes a MainPresenter. Each onResume re-reads the stored switch
 * states and the device-admin status, reinstalls the switch listeners and asks the presenter for
 * the risk summary, which comes back through showRisk. The switch listeners write
 * cam_block_enabled and mic_block_enabled into the state_shared_preferences file and pass the
 * combined on/off state to the presenter. Turning a switch on needs an active device admin;
 * without one the switch is reverted and the user is asked to activate it.
 */
package quarino.protection.main;

import android.animation.ObjectAnimator;
import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Keep;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.AppCompatCheckBox;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import quarino.protection.AdSettings;
import quarino.protection.BaseFragment;
import quarino.protection.MainActivity;
import quarino.protection.PSApplication;
import quarino.protection.R;
import quarino.protection.apps.AppSummary;
import quarino.protection.apps.ScanStatus;
import quarino.protection.devicemanager.PrivacyAdminReceiver;
import quarino.protection.utilities.CameraMicBlocker;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class MainFragment extends BaseFragment implements MainContract.MainView {

    /**
     * Set in onCreateView and released in onDestroyView; after unbind the bound view fields are
     * null.
     */
    public Unbinder unbinder;

    @BindView(R.id.home_privacy_button) LinearLayout privacyButton;
    @BindView(R.id.home_permissions_button) LinearLayout permissionsButton;
    @BindView(R.id.home_switch_cam) CheckBox camSwitch;
    @BindView(R.id.home_switch_mic) CheckBox micSwitch;
    @BindView(R.id.main_progress_bar) ProgressBar progress;
    @BindView(R.id.num_high_risk) TextView numHighRisk;

    private AppSummary riskInfo;
    /**
     * camUpdating and micUpdating are true only while code calls setChecked: setup, or a listener
     * reverting its switch. onResume installs new listeners after the setup call, so from the
     * second resume on the old listener is still attached. The flags stop a listener so called
     * from storing the value just set, or prompting again.
     */
    private boolean camUpdating;
    private boolean micUpdating;
    /**
     * True only while the warning dialog's OK button checks the mic switch, so the listener then
     * stores the value instead of reverting it and showing the warning again.
     */
    private boolean micConfirming;


    private MainPresenter presenter;
    /**
     * Last value shown by the count animation; the animator writes it through setCurrent.
     */
    public int current = 0;

    public MainFragment() {
        // Required empty public constructor
    }

    public static MainFragment newInstance() {

        return new MainFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Keeps this instance across configuration changes, but onCreateView still runs for each
        // new view, so the bindings and the presenter are recreated.
        setRetainInstance(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_main, container, false);
        unbinder = ButterKnife.bind(this, view);
        // A new presenter is made for every new view, and it holds this fragment as its view.
        presenter = new MainPresenter(this);

        SharedPreferences prefs = getActivity().getSharedPreferences("state_shared_preferences", Context.MODE_PRIVATE);
        // The trial check runs only while issued_warning is false or absent; this class never
        // writes that key.
        if (!prefs.getBoolean("issued_warning", false)) {
            initTrial();
        }

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();

        // Runs on every resume, including the return from the device-admin screen, so the switches
        // reflect an admin that was just activated or revoked.
        setupCamSwitch();
        setupMicSwitch();
        // In non-release builds without full access, both switches are forced off and disabled.
        // These setChecked calls are made without the updating flags, so if a switch was on, the
        // listeners just installed react as they would to a user tap.
        if (!AdSettings.ReleaseFlags.isRelease && !PSApplication.hasFullAccess()) {
            camSwitch.setChecked(false);
            camSwitch.setEnabled(false);

            micSwitch.setChecked(false);
            micSwitch.setEnabled(false);
        }

        ((MainActivity) getActivity()).setNavigationSelectedItem(0);

        // The summary arrives later through showRisk, and the progress bar stays visible until
        // then.
        presenter.loadRisk();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Nulls the bound view fields, which is why the callbacks below check views for null
        // before using them.
        unbinder.unbind();
    }

    @Override
    public void showProgress() {

        if(progress != null) {
            progress.setVisibility(View.VISIBLE);
        }

    }

    @Override
    public void hideProgress() {

        if(progress != null) {
            progress.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public void showRisk(AppSummary risk) {

        // Kept so refreshRisk can read it.
        riskInfo = risk;

        refreshRisk();

    }

    private void refreshRisk() {

        // The summary callback can arrive after the fragment is detached; getString and the views
        // need an attached fragment, so nothing is drawn then.
        if (isAdded()) {

            // A count of exactly one uses the high_risk_app string and no animation. Every other
            // count, including zero, is animated through setCurrent, which uses high_risk_title:
            // for example, a count of 5 shows rising values that end at "5 " plus that string
            // after 800 ms, slowing near the end.
            if (riskInfo.getHighRiskCount() == 1) {
                numHighRisk.setText(riskInfo.getHighRiskCount() + " " + getString(R.string.high_risk_app) );
            } else {
                // animating number
                ObjectAnimator countAnimator = ObjectAnimator.ofInt(this, "current", riskInfo.getHighRiskCount());
                countAnimator.setDuration(800);
                countAnimator.setInterpolator(new DecelerateInterpolator());
                countAnimator.start();
            }


        }

    }

    @SuppressWarnings("unused")
    @Keep
    public void setCurrent(int current) {
        this.current = current;
        if(numHighRisk != null) {
            numHighRisk.setText(this.current + " " + getString(R.string.high_risk_title));
        }
    }

    /**
     * The generated binding class wires both click methods and debounces the taps.
     */
    @OnClick(R.id.home_privacy_button)
    public void privacyButtonPressed(){
        presenter.openPrivacy();
    }

    @OnClick(R.id.home_permissions_button)
    public void permissionsButtonPressed(){
        presenter.openPermissions();
    }

    private void setupCamSwitch() {
        final DevicePolicyManager devicePolicy = (DevicePolicyManager) getActivity().getSystemService(Context.DEVICE_POLICY_SERVICE );

        SharedPreferences prefs = getActivity().getSharedPreferences("state_shared_preferences", Context.MODE_PRIVATE);

        // The switch shows on only if the admin is active and the stored flag is set, so a stored
        // true with a revoked admin shows off.
        boolean enabled = (devicePolicy.isAdminActive(getAdminComponent()) && prefs.getBoolean("cam_block_enabled", false));
        camUpdating = true;
        camSwitch.setChecked(enabled);
        camUpdating = false;
        camSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

                SharedPreferences prefs = getActivity().getSharedPreferences("state_shared_preferences", Context.MODE_PRIVATE);
                boolean mic = prefs.getBoolean("mic_block_enabled", false);

                // The protection state sent first is on when either blocker would be on; mic is
                // read from storage, while cam comes from this tap.
                presenter.setMainSwitch(isChecked || mic);

                // Without an admin the tap is undone. Trace for a user turning the switch on: this
                // call reverts it to false with camUpdating set. The nested call skips the revert
                // and the prompt, and both calls end by sending false, so protection is reported
                // off and only one prompt appears.
                if (!devicePolicy.isAdminActive(getAdminComponent())) {
                    if (!camUpdating) {
                        camUpdating = true;
                        camSwitch.setChecked(false);
                        camUpdating = false;
                        showAdminPrompt();
                    }
                    presenter.setMainSwitch(false);
                } else {
                    // Skipped while camUpdating is set, so a state set by code is not stored back
                    // or toasted.
                    if(!camUpdating)
                        setCameraBlocked(isChecked);
                }
            }

        });
    }

    private void setupMicSwitch() {

        SharedPreferences prefs = getActivity().getSharedPreferences("state_shared_preferences", Context.MODE_PRIVATE);

        // Unlike the camera switch, the initial mic state comes from storage alone, with no admin
        // check.
        boolean enabled = prefs.getBoolean("mic_block_enabled", false);
        micUpdating = true;
        micSwitch.setChecked(enabled);
        micUpdating = false;
        final DevicePolicyManager devicePolicy = (DevicePolicyManager) getActivity().getSystemService(Context.DEVICE_POLICY_SERVICE );
        micSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

                // Same revert-and-prompt handling as the camera switch when no admin is active.
                if (!devicePolicy.isAdminActive(getAdminComponent())) {
                    if (!micUpdating) {
                        micUpdating = true;
                        micSwitch.setChecked(false);
                        micUpdating = false;
                        showAdminPrompt();
                    }
                    presenter.setMainSwitch(false);
                } else {

                    // Turning the mic on by hand never stores directly: the switch is put back to
                    // off and the warning is shown. The revert re-enters this listener with
                    // isChecked false, reaches the else branch, sends the camera state alone and,
                    // because micUpdating is set, stores nothing. Pressing OK then sets
                    // micConfirming and checks the switch, so the next call stores true.
                    if( ! micConfirming && isChecked) {
                        micUpdating = true;
                        micSwitch.setChecked(false);
                        micUpdating = false;
                        showMicWarning();
                    } else {

                        SharedPreferences prefs = getActivity().getSharedPreferences("state_shared_preferences", Context.MODE_PRIVATE);
                        // The camera counts only if the admin is active and its stored flag is
                        // set, matching how the camera switch is shown.
                        boolean cam = (devicePolicy.isAdminActive(getAdminComponent()) && prefs.getBoolean("cam_block_enabled", false));

                        presenter.setMainSwitch(isChecked || cam);
                        // Turning the switch off by hand stores false at once, with no
                        // confirmation.
                        if (!micUpdating)
                            setMicBlocked(isChecked);
                    }
                }
            }

        });

    }

    private ComponentName getAdminComponent() {
        // Built fresh on each call; ComponentName compares by package and class name, so
        // isAdminActive matches any of these instances.
        return new ComponentName(PSApplication.getContext(), PrivacyAdminReceiver.class);
    }

    private void showMicWarning() {

        // Not cancelable, so the user must choose. Cancel leaves the switch off, since the
        // listener already reverted it before showing this dialog.
        new AlertDialog.Builder(getContext(), R.style.HuaweiAlertDialog)
                .setIcon(android.R.drawable.ic_dialog_alert)
                .setTitle(R.string.warning)
                .setMessage(R.string.mic_warning_text )
                .setCancelable(false)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {

                        Toast.makeText(getActivity(), "Microphone Blocker Enabled", Toast.LENGTH_SHORT).show();

                        micConfirming = true;
                        micSwitch.setChecked(true);
                        micConfirming = false;
                    }
                })
                .setNegativeButton(android.R.string.cancel, null)
                .show();
    }

    private void showAdminPrompt() {

        // Cancel leaves the reverted switch off and changes nothing else.
        new AlertDialog.Builder(getContext(), R.style.HuaweiAlertDialog)
                .setIcon(R.mipmap.ic_launcher)
                .setTitle(R.string.administration)
                .setMessage(getString(R.string.app_name) +  getString(R.string.needs_admin))
                .setCancelable(false)
                .setPositiveButton("Activate Admin", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        requestAdmin();
                    }
                })
                .setNegativeButton(android.R.string.cancel, null)
                .show();
    }

    private void requestAdmin() {
        // Opens the system screen that asks the user to make PrivacyAdminReceiver a device admin;
        // when the user returns, onResume re-reads the admin state.
        Intent intent = new Intent(DevicePolicyManager.ACTION_ADD_DEVICE_ADMIN);
        intent.putExtra(DevicePolicyManager.EXTRA_DEVICE_ADMIN, getAdminComponent());
        intent.putExtra(DevicePolicyManager.EXTRA_ADD_EXPLANATION, getString(R.string.device_admin_activation_explanation));
        startActivityForResult(intent, 21);
    }

    private void setCameraBlocked(boolean isBlock) {
        DevicePolicyManager devicePolicy = (DevicePolicyManager) getActivity().getSystemService(Context.DEVICE_POLICY_SERVICE );


        // Guards direct calls; the camera listener already calls this only with an admin active.
        if(!devicePolicy.isAdminActive(getAdminComponent())) {
            Toast.makeText(getActivity(), "Need to allow permissions first.", Toast.LENGTH_LONG).show();
        } else {

            SharedPreferences.Editor editor = getActivity().getSharedPreferences("state_shared_preferences", Context.MODE_PRIVATE).edit();

            editor.putBoolean("cam_block_enabled", isBlock);
            // commit writes synchronously, so the flag is stored before the whitelist refresh
            // below.
            editor.commit();

            // The toasts compare the request with the camera policy as it stands now; this method
            // does not change that policy. Enabling while the camera is not yet disabled toasts
            // and may show the protected-apps prompt, disabling while it is disabled toasts, and
            // other combinations are silent.
            if (devicePolicy.isAdminActive(getAdminComponent()) && !devicePolicy.getCameraDisabled(getAdminComponent()) && isBlock) {
                Toast.makeText(getActivity(), "Camera Blocker Enabled", Toast.LENGTH_SHORT).show();
                showProtectedAppsPrompt();
            } else if (devicePolicy.isAdminActive(getAdminComponent()) && devicePolicy.getCameraDisabled(getAdminComponent()) && !isBlock) {
                Toast.makeText(getActivity(), "Camera Blocker Disabled", Toast.LENGTH_SHORT).show();
            }

            CameraMicBlocker.requestWhiteListRefresh();
        }
    }

    private void setMicBlocked(boolean isBlock) {

        // No admin check here: the only caller, the mic listener, reaches this after finding the
        // admin active.
        SharedPreferences.Editor editor = getActivity().getSharedPreferences("state_shared_preferences", Context.MODE_PRIVATE).edit();

        editor.putBoolean("mic_block_enabled", isBlock);
        editor.commit();

        // No enabled toast here, since the OK button of the mic warning already shows one.
        if (isBlock) {
            showProtectedAppsPrompt();

        } else {
            Toast.makeText(getActivity(), "Microphone Blocker Disabled", Toast.LENGTH_SHORT).show();
        }

        CameraMicBlocker.requestWhiteListRefresh();
    }

    private void showProtectedAppsPrompt() {

        SharedPreferences prefs = getContext().getSharedPreferences("ProtectedApps", Context.MODE_PRIVATE);

        // Once the skip flag is true the prompt never appears again, whether the checkbox set it
        // or a failed lookup below did.
        if(prefs.getBoolean("skipProtectedAppsMessage", false)) {
            return;
        }

        final SharedPreferences.Editor editor = prefs.edit();
        Intent launchIntent = new Intent();
        // An explicit intent to a vendor system-manager activity, used to test whether that
        // activity exists on this device.
        launchIntent.setClassName("com.huawei.systemmanager", "com.huawei.systemmanager.optimize.process.ProtectActivity");
        if (isIntentResolvable(launchIntent)) {
            AppCompatCheckBox dontShowAgain =  new AppCompatCheckBox(getContext());
            dontShowAgain.setText("Do not show again");
            // Each toggle writes the flag at once with apply, so unchecking before closing the
            // dialog clears it again.
            dontShowAgain.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    editor.putBoolean("skipProtectedAppsMessage", isChecked);
                    editor.apply();
                }
            });
            new AlertDialog.Builder(getContext(), R.style.HuaweiAlertDialog)
                    .setIcon(android.R.drawable.ic_dialog_alert)
                    .setTitle("Huawei Protected Apps")
                    .setMessage(String.format("%s requires to be enabled in 'Protected Apps' to function properly.%n", getString(R.string.app_name)))
                    .setView(dontShowAgain)
                    .setPositiveButton("Protected Apps", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {
                                openProtectedApps();

                        }
                    })
                    .setNegativeButton(android.R.string.cancel, null).show();
        }else {
            // When the activity is absent the prompt is turned off for good, so the package lookup
            // is not repeated on later enables.
            editor.putBoolean("skipProtectedAppsMessage", true);
            editor.apply();
        }
    }

    private boolean isIntentResolvable(Intent intent) {
        // MATCH_DEFAULT_ONLY counts only activities that accept the default category; zero matches
        // means no dialog.
        return getContext().getPackageManager().queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY).size() > 0;
    }

    private void openProtectedApps() {
        try {
            final String command;
            // On API 17 and up, the activity is started through the shell am command for the
            // current user's serial.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1){
                command = "am start -n com.huawei.systemmanager/.optimize.process.ProtectActivity --user "+ getUserSerial();
            } else {
                command = "am start -n com.huawei.systemmanager/.optimize.process.ProtectActivity";
            }

            // exec starts the process without waiting for it, and an IOException is dropped, so a
            // failed launch shows nothing to the user.
            Runtime.getRuntime().exec(command);

        } catch (IOException ignored) {
        }
    }

    /**
     * Returns the calling user's serial number as a decimal string. It returns an empty string if
     * the user service is missing, if the serial is null, or if a reflective lookup or call fails.
     */
    private String getUserSerial() {
        Object userManager = getContext().getSystemService(Context.USER_SERVICE);
        if (null == userManager) return "";

        try {
            // Process.myUserHandle and UserManager.getSerialNumberForUser are found by reflection,
            // and the primitive long result comes back boxed as a Long.
            Method myUserHandleMethod = android.os.Process.class.getMethod("myUserHandle", (Class<?>[]) null);
            Object myUserHandle = myUserHandleMethod.invoke(android.os.Process.class, (Object[]) null);
            Method getSerialNumberForUser = userManager.getClass().getMethod("getSerialNumberForUser", myUserHandle.getClass());
            Long userSerial = (Long) getSerialNumberForUser.invoke(userManager, myUserHandle);
            if (userSerial != null) {
                return String.valueOf(userSerial);
            } else {
                return "";
            }
        } catch (NoSuchMethodException e) {
        } catch (IllegalArgumentException e) {
        } catch (InvocationTargetException e) {
        } catch (IllegalAccessException e) {
        }
        return "";
    }

    /**
     * Sets the lock state from the scan status. Only a first run in TRIAL with exactly 14 days
     * left stores first_time_in false and the start time. A first run with 13 days left takes the
     * TRIAL branch instead, shows the dialog with 13 and leaves first_time_in true. SUBSCRIBED and
     * PURCHASED just unlock; EXPIRED shows the dialog with -1 and locks only in non-release
     * builds; any other state changes nothing.
     */
    private void initTrial() {

        ScanStatus status = PSApplication.getStatus();

        if(isFirstRun() && status.getState() == ScanStatus.TRIAL && status.getDaysLeft() == 14) {
            SharedPreferences.Editor editor = PSApplication.getContext().getSharedPreferences("state_shared_preferences", Context.MODE_PRIVATE).edit();
            editor.putBoolean("first_time_in", false);
            editor.putLong("trial_start", System.currentTimeMillis());
            editor.commit();
            PSApplication.setLocked(false);

        } else if(status.getState() == ScanStatus.TRIAL){
            PSApplication.setLocked(false);
            selectTab(status.getDaysLeft());

        } else if(status.getState() == ScanStatus.SUBSCRIBED){
            PSApplication.setLocked(false);

        } else if(status.getState() == ScanStatus.PURCHASED){
            PSApplication.setLocked(false);

        } else if(status.getState() == ScanStatus.EXPIRED){
            selectTab(-1);
            if(AdSettings.ReleaseFlags.isRelease)
                PSApplication.setLocked(false);
            else
                PSApplication.setLocked(true);

        }
    }

    /**
     * Any exception from the cast or the dialog, such as a null activity, is printed and ignored,
     * so the trial check never breaks view creation.
     */
    private void selectTab(int code) {
        try {
            ((MainActivity) getActivity()).showTrialDialog(code);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Defaults to true until initTrial stores false, which happens only in its first branch.
     */
    private boolean isFirstRun() {
        return PSApplication.getContext().getSharedPreferences("state_shared_preferences", Context.MODE_PRIVATE).getBoolean("first_time_in", true);
    }

}
