/*
 * Screen with two master checkboxes, one to block the camera and one to block the microphone,
 * above a per-app list fed by a presenter through CamMicAdapter. Each master switch saves its
 * state under a key in the "state_shared_preferences" file and asks CameraMicBlocker to refresh
 * its whitelist. Both switches need an active device admin. The microphone switch also needs the
 * user to accept a warning before it turns on. Per-app toggles are passed to the presenter only
 * when usage-stats access is granted. The syncing flags tell the switch listeners apart: a change
 * made by the code is ignored, and a change made by the user is applied.
 */
package quarino.protection.cammicblock;

import android.app.AppOpsManager;
import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentManager;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.AppCompatCheckBox;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import quarino.protection.AdSettings;
import quarino.protection.BaseFragment;
import quarino.protection.MainActivity;
import quarino.protection.PSApplication;
import quarino.protection.R;
import quarino.protection.adapters.CamMicAdapter;
import quarino.protection.apps.AppInfo;
import quarino.protection.devicemanager.PrivacyAdminReceiver;
import quarino.protection.dialogs.UsageAccessDialog;
import quarino.protection.utilities.CameraMicBlocker;
import quarino.protection.views.DividerItemDecoration;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.List;

/**
 * Acts as the view half of the cam/mic block contract. The presenter it creates calls back into
 * showLoading, hideLoading and showApps.
 */
public class CamMicBlockFragment extends BaseFragment implements CamMicBlockContract.CamMicBlockView {
    private static final String TAG = CamMicBlockFragment.class.getSimpleName();
    private Unbinder unbinder;

    @BindView(R.id.back_btn)
    ImageView backButton;

    @BindView(R.id.cam_main_switch)
    CheckBox camMainSwitch;

    @BindView(R.id.mic_main_switch)
    CheckBox micMainSwitch;

    @BindView(R.id.app_disabled)
    TextView appDisabled;

    @BindView(R.id.app_list_2)
    RecyclerView appsList;

    @BindView(R.id.progress)
    ProgressBar progress;

    private String param1Value;
    private String param2Value;
    private CamMicAdapter adapter;

    /**
     * Each flag is true only while this class sets a switch itself. While it is set, the listener
     * skips the admin prompt and the apply step, so a programmatic change writes no preference and
     * shows no toast.
     */
    private boolean camSwitchSyncing;
    private boolean micSwitchSyncing;

    private CamMicBlockContract.Presenter presenter;

    /**
     * Receives per-app toggles from the adapter. A camera toggle first pushes both master switch
     * states into the adapter. Either toggle reaches the presenter only when usage-stats access is
     * granted; otherwise the access dialog is shown and the toggle is dropped.
     */
    AppToggleListener appToggleListener = new AppToggleListener() {
        @Override
        public void onCameraToggled(final AppInfo appInfo, boolean isChecked) {
            adapter.setCamSwitchEnabled(camMainSwitch.isChecked());
            adapter.setMicSwitchEnabled(micMainSwitch.isChecked());

            if (hasUsageStatsAccess()) {
                if (presenter != null) {
                    presenter.setCameraEnabled(appInfo.getPackageName(), isChecked);
                }
            } else {
                showUsageStatsDialog();
            }
        }

        @Override
        public void onMicToggled(final AppInfo appInfo, boolean isChecked) {
            if (hasUsageStatsAccess()) {
                if (presenter != null) {
                    presenter.setMicEnabled(appInfo.getPackageName(), isChecked);
                }
            } else {
                showUsageStatsDialog();
            }
        }
    };
    /**
     * True only inside the OK handler of the microphone warning, so the setChecked(true) made
     * there gets past the warning branch of the listener.
     */
    private boolean micWarningAccepted = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (getArguments() != null) {
            param1Value = getArguments().getString("param1");
            param2Value = getArguments().getString("param2");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_cam_mic_block, container, false);
        unbinder = ButterKnife.bind(this, view);

        presenter = new CamMicBlockPresenterImpl(this);

        // The switches are set up before the adapter is built, because the adapter receives their
        // checked states in its constructor.
        initCamSwitch();
        initMicSwitch();

        appsList.setLayoutManager(new LinearLayoutManager(getActivity()));
        Drawable drawable = ContextCompat.getDrawable(getActivity(), R.drawable.divider_drawable);
        DividerItemDecoration divider = new DividerItemDecoration(drawable);
        appsList.addItemDecoration(divider);

        adapter = new CamMicAdapter(getContext(), appToggleListener, hasUsageStatsAccess(), camMainSwitch.isChecked(), micMainSwitch.isChecked());
        appsList.setAdapter(adapter);

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // The adapter is rebuilt on every resume so that it reflects usage-stats access granted in
        // system settings while the user was away.
        adapter = new CamMicAdapter(getContext(), appToggleListener, hasUsageStatsAccess(), camMainSwitch.isChecked(), micMainSwitch.isChecked());
        appsList.setAdapter(adapter);

        presenter.loadApps();

        // In a non-release build, unless the app is unlocked, both switches are forced off and
        // disabled and the list is replaced by the disabled notice. These setChecked calls run
        // with the listeners attached and no syncing flag set.
        if (!AdSettings.ReleaseFlags.isRelease && !PSApplication.isUnlocked()) {
            camMainSwitch.setChecked(false);
            camMainSwitch.setEnabled(false);
            micMainSwitch.setChecked(false);
            micMainSwitch.setEnabled(false);

            appsList.setVisibility(View.GONE);
            appDisabled.setVisibility(View.VISIBLE);

            hideLoading();
        }

        ((MainActivity) getActivity()).setNavigationSelectedItem(3);
    }

    @Override
    public void showLoading() {
        progress.setVisibility(View.VISIBLE);
    }

    @Override
    public void hideLoading() {
        progress.setVisibility(View.GONE);
    }

    /**
     * The apps go to whichever adapter is current, which is the one created in the latest
     * onResume.
     */
    @Override
    public void showApps(List<AppInfo> apps) {
        adapter.setApps(apps);
    }

    @OnClick
    public void goBack(View v) {
        handleBackPress();
    }

    /**
     * Returning true marks the back press as handled, after the activity's controller has been
     * asked to go back.
     */
    @Override
    public boolean handleBackPress() {
        ((MainActivity) getActivity()).getAppController().handleBack();
        return true;
    }

    /**
     * Syncs the camera switch with the saved state and then attaches its listener. This runs from
     * onCreateView and again from onActivityResult; setOnCheckedChangeListener replaces the
     * earlier listener, so only one is ever attached.
     */
    private void initCamSwitch() {
        final DevicePolicyManager devicePolicyManager = (DevicePolicyManager) getActivity().getSystemService(Context.DEVICE_POLICY_SERVICE);

        SharedPreferences sharedPref = getActivity().getSharedPreferences("state_shared_preferences", Context.MODE_PRIVATE);
        // The switch starts checked only when both conditions hold. For example, a saved true with
        // the admin since revoked shows the switch off.
        boolean camBlockEnabled = devicePolicyManager.isAdminActive(deviceAdminComponent()) && sharedPref.getBoolean("cam_block_enabled", false);

        // This runs again from onActivityResult, when the listener is already attached. The flag
        // stops that re-sync, or a listener reverting its switch, from rewriting the preference,
        // showing toasts or prompting.
        camSwitchSyncing = true;
        camMainSwitch.setChecked(camBlockEnabled);
        camSwitchSyncing = false;

        camMainSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                Log.e(TAG, "onCheckedChanged: checked : " + isChecked);
                // The presenter's main switch is on when either master switch is checked, for
                // example camera off and mic on gives true.
                adapter.setCamSwitchEnabled(isChecked);
                presenter.setMainSwitch(isChecked || micMainSwitch.isChecked());

                // Without an active admin, a user change is reverted and the admin dialog is
                // shown. The main switch and the camera column are forced off in every case,
                // including during a sync.
                if (!devicePolicyManager.isAdminActive(deviceAdminComponent())) {
                    if (!camSwitchSyncing) {
                        camSwitchSyncing = true;
                        camMainSwitch.setChecked(false);
                        camSwitchSyncing = false;
                        showAdminDialog();
                    }
                    presenter.setMainSwitch(false);
                    adapter.setCamSwitchEnabled(false);
                } else if (!camSwitchSyncing) {
                    // The block is applied only for user changes made while the admin is active.
                    applyCameraBlock(isChecked);
                }
            }
        });
    }

    private void initMicSwitch() {
        SharedPreferences sharedPref = getActivity().getSharedPreferences("state_shared_preferences", Context.MODE_PRIVATE);
        // Unlike the camera switch, the initial state comes from the preference alone, without
        // checking the admin.
        boolean micBlockEnabled = sharedPref.getBoolean("mic_block_enabled", false);

        micSwitchSyncing = true;
        micMainSwitch.setChecked(micBlockEnabled);
        micSwitchSyncing = false;

        final DevicePolicyManager devicePolicyManager = (DevicePolicyManager) getActivity().getSystemService(Context.DEVICE_POLICY_SERVICE);

        micMainSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                Log.e(TAG, "onCheckedChanged: checked : " + isChecked);
                if (!devicePolicyManager.isAdminActive(deviceAdminComponent())) {
                    if (!micSwitchSyncing) {
                        micSwitchSyncing = true;
                        micMainSwitch.setChecked(false);
                        micSwitchSyncing = false;
                        showAdminDialog();
                    }
                    presenter.setMainSwitch(false);
                    adapter.setMicSwitchEnabled(false);
                } else if (!micWarningAccepted && isChecked) {
                    micSwitchSyncing = true;
                    micMainSwitch.setChecked(false);
                    micSwitchSyncing = false;
                    showMicWarning();
                } else {
                    adapter.setMicSwitchEnabled(isChecked);
                    presenter.setMainSwitch(isChecked || camMainSwitch.isChecked());

                    // A reverting setChecked(false) made while syncing still updates the adapter
                    // and presenter, but it does not save or toast.
                    if (!micSwitchSyncing) {
                        applyMicBlock(isChecked);
                    }
                }
            }
        });
    }

    /**
     * The dialog cannot be cancelled by tapping outside it; only the activate button starts the
     * admin request, and cancel leaves the switch off.
     */
    private void showAdminDialog() {
        new AlertDialog.Builder(getContext(), R.style.HuaweiAlertDialog)
                .setIcon(R.mipmap.ic_launcher)
                .setTitle(R.string.administration)
                .setMessage(getString(R.string.app_name) + getString(R.string.needs_admin))
                .setCancelable(false)
                .setPositiveButton("Activate Admin", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        requestDeviceAdmin();
                    }
                })
                .setNegativeButton(android.R.string.cancel, null)
                .show();
    }

    private void requestDeviceAdmin() {
        final Intent intent = new Intent(DevicePolicyManager.ACTION_ADD_DEVICE_ADMIN);
        intent.putExtra(DevicePolicyManager.EXTRA_DEVICE_ADMIN, deviceAdminComponent());
        intent.putExtra(DevicePolicyManager.EXTRA_ADD_EXPLANATION, getString(R.string.device_admin_activation_explanation));
        // The result comes back to onActivityResult, which re-syncs the camera switch whatever the
        // request code or outcome.
        startActivityForResult(intent, 21);
    }

    public void showUsageStatsDialog() {
        final FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
        final UsageAccessDialog dialog = UsageAccessDialog.newInstance();

        // Showing is posted to the thread's looper, so the dialog fragment is added after the
        // current callback, such as a toggle listener, has returned.
        new Handler().post(new Runnable() {
            @Override
            public void run() {
                dialog.show(fragmentManager, "usage_stats_dialog_fragment");
            }
        });
    }

    /**
     * Before Lollipop, access is assumed. From Lollipop on, only MODE_ALLOWED counts as granted,
     * so MODE_DEFAULT or MODE_IGNORED returns false.
     */
    private boolean hasUsageStatsAccess() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            AppOpsManager appOpsManager = (AppOpsManager) getActivity().getSystemService(Context.APP_OPS_SERVICE);
            int mode = appOpsManager.checkOpNoThrow(AppOpsManager.OPSTR_GET_USAGE_STATS,
                    android.os.Process.myUid(), getActivity().getPackageName());
            return (mode == AppOpsManager.MODE_ALLOWED);
        }
        return true;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        initCamSwitch();
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Saves the wanted camera state and requests a whitelist refresh; this method itself never
     * calls setCameraDisabled.
     */
    private void applyCameraBlock(boolean isChecked) {
        final DevicePolicyManager devicePolicyManager = (DevicePolicyManager) getActivity().getSystemService(Context.DEVICE_POLICY_SERVICE);

        if (!devicePolicyManager.isAdminActive(deviceAdminComponent())) {
            Toast.makeText(getActivity(), "Need to allow permissions first.", Toast.LENGTH_LONG).show();
        } else {
            SharedPreferences.Editor editor = getActivity().getSharedPreferences("state_shared_preferences", Context.MODE_PRIVATE).edit();
            editor.putBoolean("cam_block_enabled", isChecked);
            editor.commit();

            // The toasts compare the wanted state with the device's current camera policy. Camera
            // allowed and checked gives the enabled toast and the prompt. Camera disabled and
            // unchecked gives the disabled toast. Any other combination shows no toast.
            if (devicePolicyManager.isAdminActive(deviceAdminComponent()) && !devicePolicyManager.getCameraDisabled(deviceAdminComponent()) && isChecked) {
                Toast.makeText(getActivity(), "Camera Blocker Enabled", Toast.LENGTH_SHORT).show();

                showProtectedAppsPrompt();
            } else if (devicePolicyManager.isAdminActive(deviceAdminComponent()) && devicePolicyManager.getCameraDisabled(deviceAdminComponent()) && !isChecked) {
                Toast.makeText(getActivity(), "Camera Blocker Disabled", Toast.LENGTH_SHORT).show();
            }

            CameraMicBlocker.requestWhiteListRefresh();
        }
    }

    /**
     * This method has no admin check; its only caller reaches it only when the admin is active.
     * The enabled toast is shown by the warning dialog instead of here.
     */
    private void applyMicBlock(boolean isChecked) {
        SharedPreferences.Editor editor = getActivity().getSharedPreferences("state_shared_preferences", Context.MODE_PRIVATE).edit();
        editor.putBoolean("mic_block_enabled", isChecked);
        editor.commit();

        if (isChecked) {
            showProtectedAppsPrompt();
        } else {
            Toast.makeText(getActivity(), "Microphone Blocker Disabled", Toast.LENGTH_SHORT).show();
        }

        CameraMicBlocker.requestWhiteListRefresh();
    }

    /**
     * Builds the admin component from the application instance and PrivacyAdminReceiver, so every
     * admin check and request refers to the same component.
     */
    private ComponentName deviceAdminComponent() {
        return new ComponentName(PSApplication.getInstance(), PrivacyAdminReceiver.class);
    }

    private void showMicWarning() {
        new AlertDialog.Builder(getContext(), R.style.HuaweiAlertDialog)
                .setIcon(android.R.drawable.ic_dialog_alert)
                .setTitle(R.string.warning)
                .setMessage(R.string.mic_warning_text)
                .setCancelable(false)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        Toast.makeText(getActivity(), "Microphone Blocker Enabled", Toast.LENGTH_SHORT).show();

                        // The flag is cleared again right after setChecked, because the listener
                        // runs synchronously inside that call.
                        micWarningAccepted = true;
                        micMainSwitch.setChecked(true);
                        micWarningAccepted = false;
                    }
                })
                .setNegativeButton(android.R.string.cancel, null)
                .show();
    }

    /**
     * Offers a shortcut to the vendor's protected-apps screen, unless the skip flag in the
     * "ProtectedApps" preferences is set.
     */
    private void showProtectedAppsPrompt() {
        SharedPreferences pref = getContext().getSharedPreferences("ProtectedApps", Context.MODE_PRIVATE);

        boolean shouldSkip = pref.getBoolean("skipProtectedAppsMessage", false);

        if (!shouldSkip) {
            final SharedPreferences.Editor editor = pref.edit();
            Intent intent = new Intent();
            intent.setClassName("com.huawei.systemmanager", "com.huawei.systemmanager.optimize.process.ProtectActivity");

            if (isProtectedAppsActivityAvailable(intent)) {
                AppCompatCheckBox appCompatCheckBox = new AppCompatCheckBox(getContext());
                appCompatCheckBox.setText("Do not show again");
                appCompatCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                        // The checkbox writes the flag the moment it changes, so it is saved
                        // whichever dialog button is pressed.
                        editor.putBoolean("skipProtectedAppsMessage", isChecked);
                        editor.apply();
                    }
                });

                new AlertDialog.Builder(getContext(), R.style.HuaweiAlertDialog)
                        .setIcon(android.R.drawable.ic_dialog_alert)
                        .setTitle("Huawei Protected Apps")
                        .setMessage(String.format("%s requires to be enabled in 'Protected Apps' to function properly.%n", getString(R.string.app_name)))
                        .setView(appCompatCheckBox)
                        .setPositiveButton("Protected Apps", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                openProtectedAppsSettings();
                            }
                        })
                        .setNegativeButton(android.R.string.cancel, null)
                        .show();
            } else {
                // When the screen cannot be resolved, the flag is set so that the lookup is not
                // repeated on later enables.
                editor.putBoolean("skipProtectedAppsMessage", true);
                editor.apply();
            }
        }
    }

    private boolean isProtectedAppsActivityAvailable(Intent intent) {
        // MATCH_DEFAULT_ONLY limits the query to activities that accept the default category; one
        // or more matches counts as available.
        return getContext().getPackageManager().queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY).size() > 0;
    }

    /**
     * Starts the activity through the shell "am start" command. On Jelly Bean MR1 and later, the
     * current user's serial is passed with --user. An IOException is swallowed, so a failed launch
     * does nothing.
     */
    private void openProtectedAppsSettings() {
        try {
            String command;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                command = "am start -n com.huawei.systemmanager/.optimize.process.ProtectActivity --user " + getUserSerialNumber();
            } else {
                command = "am start -n com.huawei.systemmanager/.optimize.process.ProtectActivity";
            }
            Runtime.getRuntime().exec(command);
        } catch (IOException ignored) {
        }
    }

    /**
     * Gets the current user's serial through reflection on Process.myUserHandle and
     * UserManager.getSerialNumberForUser. It returns "" when there is no user service, the result
     * is null, or a reflective step throws; a serial of 10 gives "10".
     */
    private String getUserSerialNumber() {
        String userSerial = "";

        Object userManager = getContext().getSystemService(Context.USER_SERVICE);
        if (userManager == null)
            return userSerial;

        try {
            Method myUserHandleMethod = android.os.Process.class.getMethod("myUserHandle", (Class<?>[]) null);
            Object myUserHandle = myUserHandleMethod.invoke(android.os.Process.class, (Object[]) null);
            Method getSerialNumberForUser = userManager.getClass().getMethod("getSerialNumberForUser", myUserHandle.getClass());
            Long userSerialNumber = (Long) getSerialNumberForUser.invoke(userManager, myUserHandle);
            if (userSerialNumber != null) {
                userSerial = String.valueOf(userSerialNumber);
            }

            return userSerial;

        } catch (NoSuchMethodException | IllegalArgumentException | InvocationTargetException | IllegalAccessException e) {
            return userSerial;
        }
    }

    /**
     * Callbacks the adapter calls when a single app's camera or microphone switch changes.
     */
    public interface AppToggleListener {
        void onCameraToggled(AppInfo app, boolean isChecked);

        void onMicToggled(AppInfo app, boolean isChecked);
    }
}
