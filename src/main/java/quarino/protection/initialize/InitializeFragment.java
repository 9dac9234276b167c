/*
 * Runs the startup screen. It schedules update alarms, asks the presenter for the protection
 * state, starts a settings request, queues a delayed installation registration, and posts scan
 * engine preparation after an SD card check. Two events must both happen before the screen moves
 * on: the engine reports ready with no error, and the presenter delivers the state. A two-count
 * latch joins them in proceedWhenReady. Once both arrive, a valid app gets the main screen and an
 * invalid one sees a disabled message, while engine failures finish the activity after a delay.
 */
package quarino.protection.initialize;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.widget.DrawerLayout;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import quarino.protection.AdSettings;
import quarino.protection.BaseFragment;
import quarino.protection.MainActivity;
import quarino.protection.PSApplication;
import quarino.protection.R;
import quarino.protection.apps.AppEntry;
import quarino.protection.apps.ScanStatus;
import quarino.protection.database.ScanPrefsDatabase;
import quarino.protection.ignored.ProtectionStateManager;
import quarino.protection.ignored.StateRepository;
import quarino.protection.main.MainFragment;
import quarino.protection.realtime.AppInstalledService;
import quarino.protection.retrofit.RegistrationClient;
import quarino.protection.utilities.ViewUtils;
import quarino.signature.ProtectionEngineListener;
import quarino.signature.ScanEngine;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import java.util.Locale;
import java.util.concurrent.CountDownLatch;

public class InitializeFragment extends BaseFragment implements InitializeContract.InitializeView {

    /**
     * Set to true only after this screen has opened MainFragment; it is static, so every instance
     * shares it.
     */
    public static boolean initialized = false;

    private static final String TAG = InitializeFragment.class.getSimpleName();

    /**
     * The ButterKnife views become null after unbind, which is why the posted runnables below
     * check them before use.
     */
    @BindView(R.id.progressBar)
    ProgressBar progress;

    @BindView(R.id.message)
    TextView message;


    private Unbinder unbinder;
    /**
     * Counts the two startup events; it is created in onCreateView only when there is no saved
     * state, and proceedWhenReady counts it down.
     */
    private CountDownLatch latch;
    /**
     * Rebuilt for each new view, but started only through initializeApp.
     */
    private InitializePresenter presenter;

    public static InitializeFragment newInstance() {
        return new InitializeFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Keeps this fragment across configuration changes, so a rebuilt view normally arrives
        // with saved state and does not start initializeApp again.
        setRetainInstance(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_initialize, container, false);
        unbinder = ButterKnife.bind(this, view);
        // The presenter gets this fragment as its view and a ProtectionStateManager as its state
        // source.
        presenter = new InitializePresenter(this, new ProtectionStateManager(getActivity()));
        if (savedInstanceState == null) {
            // waits for both the engine and the protection state before moving on
            latch = new CountDownLatch(2);
            // The toolbar stays hidden and the drawer locked closed until proceedWhenReady
            // restores both after a successful startup.
            if (getActivity() != null && isAdded() ) {
                ((MainActivity) getActivity()).hideToolbar();
            }
            ((MainActivity) getActivity()).getDrawer().setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);

            initializeApp();
        }
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onDestroyView() {
        // Unbinding sets progress and message to null; callbacks that run after this must not
        // touch them unchecked.
        unbinder.unbind();
        super.onDestroyView();
    }



    /**
     * The first four calls only schedule or request work, so this method returns quickly; engine
     * preparation is posted through ViewUtils.uiThread rather than run inline.
     */
    private void initializeApp() {

        applyUpdateSetting();
        startPresenter();
        fetchSettings();
        registerApp();

        final ScanEngine scanEngine = ScanEngine.getInstance();
        ViewUtils.uiThread.post(new Runnable() {
            @Override
            public void run() {
                // The card check runs before the engine is prepared, so a changed card count
                // clears stored scan preferences first.
                checkSdCardChange();
                Log.i(TAG, "run: engine not initialized, updating");
                scanEngine.prepare(PSApplication.getAppContext());
                // The listener's onError doubles as the completion callback, and progress updates
                // are ignored.
                scanEngine.setListener(new ProtectionEngineListener() {
                    @Override
                    public void onProgress(String state, int progress, int total) {
                    }

                    @Override
                    public void onError(Exception e) {
                        // Success needs both a ready engine and a null exception; a ready engine
                        // with an exception still takes the failure path.
                        if (scanEngine.isReady(PSApplication.getAppContext())) {
                            ViewUtils.postToUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    if (e == null) {
                                        Log.i(TAG, "run: engine initialized");
                                        // This supplies the engine's half of the latch; the
                                        // presenter's result supplies the other.
                                        proceedWhenReady();
                                    } else {
                                        if (InitializeFragment.this.progress != null) {
                                            InitializeFragment.this.progress.setVisibility(View.INVISIBLE);
                                        }
                                        if (InitializeFragment.this.message != null) {
                                            InitializeFragment.this.message.setText(R.string.unable_to_register_installation);
                                        }
                                        // Waits one second so the message can be read, then
                                        // finishes the activity; isAdded skips the finish if the
                                        // fragment was detached meanwhile.
                                        PSApplication.getHandler().postDelayed(new Runnable() {
                                            @Override
                                            public void run() {
                                                ViewUtils.postToUiThread(new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        if (isAdded()) {
                                                            getActivity().finish();
                                                        }
                                                    }
                                                });
                                            }
                                        }, 1000);
                                    }
                                }
                            });
                        } else {
                            // The engine is not ready, so whatever the exception is, the error
                            // text is shown and the activity finishes after two seconds.
                            ViewUtils.postToUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    if (InitializeFragment.this.progress != null) {
                                        InitializeFragment.this.progress.setVisibility(View.INVISIBLE);
                                    }
                                    if (InitializeFragment.this.message != null) {
                                        InitializeFragment.this.message.setText(R.string.unable_to_register_installation);
                                    }
                                    PSApplication.getHandler().postDelayed(new Runnable() {
                                        @Override
                                        public void run() {
                                            ViewUtils.postToUiThread(new Runnable() {
                                                @Override
                                                public void run() {
                                                    if (isAdded()) {
                                                        getActivity().finish();
                                                    }
                                                }
                                            });
                                        }
                                    }, 2000);
                                }
                            });
                        }
                    }
                });
            }
        });

    }

    /**
     * Defaults to true, so the app counts as valid until something stores false under
     * is_app_valid.
     */
    private boolean isAppValid() {
        SharedPreferences prefs = PSApplication.getContext().getSharedPreferences("state_shared_preferences", Context.MODE_PRIVATE);
        return prefs.getBoolean("is_app_valid", true);
    }

    /**
     * The card count is compared before and after AppEntry.updateExternalSdCardCount, which
     * stores the new count. A stored -1 means none was saved yet, so the first run also counts as
     * a change and clears the scan preferences database.
     */
    private void checkSdCardChange() {
        SharedPreferences stateSettings = PSApplication.getContext().getSharedPreferences("state_shared_preferences", Context.MODE_PRIVATE);
        int prevCount = stateSettings.getInt("external_sd_cards", -1);
        //update all entries in order to know how many sd cards are installed on current device
        AppEntry.updateExternalSdCardCount(PSApplication.getContext());
        // This is read again after updateExternalSdCardCount so the comparison uses the newly
        // stored value.
        int currentCount = stateSettings.getInt("external_sd_cards", -1);

        if (prevCount != currentCount) {
            ScanPrefsDatabase.getInstance(PSApplication.getContext()).clearAll();
            Log.e(TAG, "checkForSdCardChange: changed");
        } else {
            Log.e(TAG, "checkForSdCardChange: not changed");
        }
    }

    /**
     * The state arrives later in onOptionCalculated, which counts the latch down once.
     */
    private void startPresenter() {
        presenter.start();
    }

    /**
     * No-op: this screen leaves its progress bar and message as they are on this call.
     */
    @Override
    public void showLoading() {

    }

    /**
     * No-op, like showLoading.
     */
    @Override
    public void hideLoading() {

    }

    /**
     * Called once the protection state has been calculated.
     *
     * @param optionCount the calculated state
     */

    @Override
    public void onOptionCalculated(ScanStatus optionCount) {

        Log.e(TAG, "activeOptionCalculated: " + optionCount.getState() + " " + optionCount.getDetail());

        // Refreshes the activity's navigation adapter now that a state is known.
        if (getActivity() != null && isAdded()) {
            ((MainActivity)getActivity()).refreshNavigationAdapter();
        }

        // When the state is INSTALLED, AppInstalledService is stopped.
        if (optionCount.getState() == ScanStatus.INSTALLED) {
            Intent serviceIntent = new Intent(PSApplication.getAppContext(), AppInstalledService.class);
            PSApplication.getAppContext().stopService(serviceIntent);
        }

        // Release builds show the ad view, load a request from the activity and set showAds; other
        // builds hide the ad view and clear showAds.
        if (AdSettings.ReleaseFlags.isRelease) {
            if (getActivity() != null && getActivity() instanceof MainActivity) {
                MainActivity activity = (MainActivity) getActivity();
                activity.getAdView().setVisibility(View.VISIBLE);
                activity.getAdView().loadAd(activity.createAdRequest());
                activity.showAds = true;
            }
        } else {
            if (getActivity() != null && getActivity() instanceof MainActivity) {
                ((MainActivity) getActivity()).getAdView().setVisibility(View.GONE);
                ((MainActivity) getActivity()).showAds = false;
            }
        }

        // This supplies the presenter's half of the latch, whether or not the engine has finished
        // yet.
        proceedWhenReady();
    }

    /**
     * Reads the stored automatic_update value, or 4 when none is stored, and passes it to
     * StateRepository to schedule update alarms on every fresh startup.
     */
    private void applyUpdateSetting() {
        int autoUpdate = PSApplication.getContext().getSharedPreferences("state_shared_preferences", Context.MODE_PRIVATE).getInt("automatic_update", 4);
        StateRepository.getInstance().scheduleUpdateAlarms(autoUpdate);
    }

    private void registerApp() {

        Log.e(TAG, "run: post registering app runnable");

        // Runs two seconds later and does nothing when is_app_registered is already true.
        ViewUtils.uiThread.postWithDelay(new Runnable() {
            @Override
            public void run() {
                SharedPreferences sharedPreferences = PSApplication.getContext().getSharedPreferences("state_shared_preferences", Context.MODE_PRIVATE);
                boolean isAppRegistered = sharedPreferences.getBoolean("is_app_registered", false);

                if (!isAppRegistered) {
                    // The parsed value is sent as the app index argument of registerInstallation.
                    int appIndex = Integer.parseInt("12002");

                    // Each device value falls back to a placeholder when it is missing; capitalize
                    // is called once for the null check and again for the value.
                    String manufacturer = ViewUtils.capitalize(Build.MANUFACTURER) != null ? ViewUtils.capitalize(Build.MANUFACTURER) : "manufacturer";
                    String model = ViewUtils.capitalize(Build.MODEL) != null ? ViewUtils.capitalize(Build.MODEL) : "model";
                    // A non-positive SDK level is sent as 0.
                    int version = Build.VERSION.SDK_INT > 0 ? Build.VERSION.SDK_INT : 0;
                    String release = Build.VERSION.RELEASE != null ? Build.VERSION.RELEASE : "release";
                    String userIdentifier = Settings.Secure.getString(PSApplication.getContext().getContentResolver(), Settings.Secure.ANDROID_ID) != null ? Settings.Secure.getString(PSApplication.getContext().getContentResolver(), Settings.Secure.ANDROID_ID) : "n/a";
                    String language = Locale.getDefault().getISO3Language() != null ? Locale.getDefault().getISO3Language() : "n/a";
                    String displayLanguage = Locale.getDefault().getDisplayLanguage() != null ? Locale.getDefault().getDisplayLanguage() : "n/a";
                    // Example: manufacturer "Acme" and model "X1" give "Acme X1"; SDK 30 and
                    // release "11" give os "30 11".
                    String device = manufacturer + " " + model;
                    String os = version + " " + release;
                    String appVersionCode = PSApplication.getContext().getResources().getString(R.string.app_version);

                    Log.e(TAG, "run: registering app");
                    RegistrationClient client = new RegistrationClient(PSApplication.getContext());
                    // The request goes out through a new RegistrationClient, and nothing here
                    // waits for its result.
                    client.registerInstallation(device, os, appVersionCode, appIndex, language, displayLanguage, userIdentifier, 1);
                }
            }
        }, 2000);
    }

    /**
     * Starts a settings request through RegistrationClient and returns without waiting for an
     * answer.
     */
    private void fetchSettings() {
        RegistrationClient client = new RegistrationClient(PSApplication.getContext());
        client.validate2(1);
    }

    /**
     * Each caller counts down once, and only the call that reaches zero posts the next step.
     * Example: the presenter arrives first, so the count goes 2 to 1 and nothing happens; the
     * engine then makes it 0 and navigation is posted.
     */
    private void proceedWhenReady() {
        latch.countDown();
        if (latch.getCount() == 0) {
            ViewUtils.postToUiThread(new Runnable() {
                @Override
                public void run() {
                    // Validity is read at this moment, after both startup events, from the
                    // is_app_valid preference.
                    if (isAppValid()) {
                        if (getActivity() != null && isAdded()) {
                            ((MainActivity) getActivity()).showToolbar();
                            // Only when the activity's deeplinkId is 0 does this open MainFragment
                            // with tag 0, unlock the drawer and set initialized; otherwise only
                            // the toolbar is restored.
                            if(((MainActivity) getActivity()).deeplinkId==0) {
                                BaseFragment fragment = MainFragment.newInstance();
                                Bundle bundle = new Bundle();
                                bundle.putInt("tag", 0);
                                fragment.setArguments(bundle);

                                ((MainActivity) getActivity()).getAppController().showFragment(fragment,
                                        "MainFragment", true, 0, 0);
                                ((MainActivity) getActivity()).getDrawer().setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
                                InitializeFragment.this.initialized = true;
                            }
                        }
                    } else if (getActivity() != null && isAdded()) {
                        // An invalid app stays on this screen with the progress hidden, a disabled
                        // message and a locked drawer.
                        InitializeFragment.this.progress.setVisibility(View.INVISIBLE);
                        InitializeFragment.this.message.setText(R.string.application_disabled);
                        ((MainActivity) getActivity()).lockDrawer();
                    }
                }
            });
        }
    }
}
