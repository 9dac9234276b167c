/*
 * Hosts the app's single screen: it binds the views, wires the navigation drawer to the shared
 * FragmentNavigator and forwards back presses to the top fragment or the navigator. On a fresh
 * start it sets up in-app billing. Setup failure, or a finished inventory query, calls
 * prepareAndStart, which asks for runtime permissions and then pushes InitializeFragment.
 * Subscription state lives in static fields that other classes read. Flags such as issued_warning,
 * current_active_option, saved_top_fragment and selected_document_tree are kept in the
 * "state_shared_preferences" file.
 */
package quarino.protection;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.design.widget.NavigationView;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import quarino.protection.apps.ScanStatus;
import quarino.protection.dialogs.AboutDialog;
import quarino.protection.dialogs.BuyNowDialog;
import quarino.protection.dialogs.SdCardTutorialFragment;
import quarino.protection.drawer.MenuAdapter;
import quarino.protection.drawer.MenuEntry;
import quarino.protection.drawer.MenuItem;
import quarino.protection.drawer.MenuItemsProvider;
import quarino.protection.inappbilling.BillingInventory;
import quarino.protection.inappbilling.BillingPurchase;
import quarino.protection.inappbilling.BillingReceiver;
import quarino.protection.inappbilling.BillingResult;
import quarino.protection.inappbilling.IabHelper;
import quarino.protection.initialize.InitializeFragment;
import quarino.protection.main.MainFragment;
import quarino.protection.utilities.SwipeTouchListener;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.crashlytics.android.Crashlytics;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import io.fabric.sdk.android.Fabric;

import java.lang.ref.WeakReference;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

public class MainActivity extends AppCompatActivity
        implements Reloadable, BillingReceiver.PurchaseListener {

    /**
     * Holds the "deeplink" extra from the current intent, or 0 when the extra is absent; onCreate
     * and onNewIntent refresh it.
     */
    public static int deeplinkId = 0;
    /**
     * Set true in onResume and false in onPause; showBillingError shows alerts only while this is
     * true.
     */
    public static boolean isResumed;
    /**
     * Read once in onCreate, and only when it is true is the banner shown and loaded.
     */
    public static boolean showAds = false;
    /**
     * Static billing helper created by initBilling and disposed and set to null in onDestroy; the
     * billing listeners treat null as "disposed in the meantime" and stop early.
     */
    public static IabHelper iabHelper;
    /**
     * SKU of the auto-renewing subscription found by the last inventory query, or "" when none is
     * found; purchaseSubscription skips the purchase flow when asked for this same SKU.
     */
    public static String currentSku = "no_subscription";
    /**
     * True only when the subscription found by the query, or just bought, is auto-renewing.
     */
    public static boolean hasSubscription = false;
    /**
     * True when either subscription purchase exists and passes isPurchaseValid, whether or not it
     * auto-renews.
     */
    public static boolean isSubscribed = false;
    /**
     * Weak reference to the navigator singleton, set in onCreate; every navigation call here goes
     * through get().
     */
    private static WeakReference<FragmentNavigator> appControllerRef;
    private final String logTag = getClass().getSimpleName();
    @BindView(R.id.drawer_layout)
    DrawerLayout drawer;
    @BindView(R.id.navigation_view)
    NavigationView navigationView;
    @BindView(R.id.navigation_view_list)
    ListView navigationViewList;
    @BindView(R.id.contentFrame)
    FrameLayout contentFrame;
    @BindView(R.id.tool_bar)
    Toolbar toolbar;
    /**
     * Registered only after billing setup succeeds, so onDestroy unregisters it only when it is
     * non-null.
     */
    BillingReceiver connectivityReceiver;
    /**
     * All three are checked together by hasPermissions and requested together by prepareAndStart
     * with request code 1.
     */
    String[] requiredPermissions = {Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.RECORD_AUDIO};
    @BindView(R.id.remaining_days_name)
    TextView remainingDaysView;
    @BindView(R.id.trial_view)
    LinearLayout trialView;
    @BindView(R.id.upgrade_dialog_view_header)
    TextView trialViewMessage;
    @BindView(R.id.trial_view_close)
    ImageView closeTrialDialog;
    @BindView(R.id.upgrade_button)
    TextView upgradeButton;
    private Unbinder unbinder;
    private MenuAdapter navigationAdapter;
    /**
     * Drawer position restored from the saved key "selectedMenuItem", with 0 when there is no
     * saved state, and passed to the adapter by initNavigationDrawer.
     */
    private int selectedMenuItem = 0;
    private AdView adView;
    String publicKey = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.i(logTag, "onCreate:");

        // Initialize Crashlytics
        Fabric.with(this, new Crashlytics());
        setContentView(R.layout.activity_main);

        // Binding must come before setSupportActionBar and the drawer setup, since toolbar and
        // drawer are injected fields and are null until now.
        unbinder = ButterKnife.bind(this);
        setSupportActionBar(toolbar);
        setTitle("");

        //initialize drawerToggle & attach it with DrawerLayout
        ActionBarDrawerToggle drawerToggle = new ActionBarDrawerToggle(this, drawer,
                toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close) {

            @Override
            public void onDrawerClosed(View drawerView) {
                super.onDrawerClosed(drawerView);
                Log.e(logTag, "onDrawerClosed: ");
                // Redraws the menu rows each time the drawer closes.
                if (navigationAdapter != null)
                    navigationAdapter.notifyDataSetChanged();
            }

            @Override
            public void onDrawerOpened(View drawerView) {
                Log.e(logTag, "onDrawerOpened: ");
            }
        };
        drawer.setDrawerListener(drawerToggle);
        // Makes the toolbar's drawer indicator match the drawer's current open or closed state.
        drawerToggle.syncState();


        // restore selected menu item position
        if (savedInstanceState != null)
            selectedMenuItem = savedInstanceState.getInt("selectedMenuItem");

        // getIntExtra returns 0 when the launching intent carries no "deeplink" extra.
        deeplinkId = getIntent().getIntExtra("deeplink", 0);

        // Runs after selectedMenuItem is restored so that the adapter receives the restored
        // position instead of 0.
        initNavigationDrawer();

        // The activity is registered with the navigator before the dialogs and billing start,
        // because prepareAndStart and the menu actions push fragments through it.
        appControllerRef = new WeakReference<>(FragmentNavigator.getInstance());
        appControllerRef.get().setActivity(this);

        Log.d(logTag, "Starting setup.");

        showStartupDialogs();

        SharedPreferences preferences = getApplicationContext().getSharedPreferences
                ("state_shared_preferences", MODE_PRIVATE);

        // Only a fresh creation resets issued_warning and starts billing; a recreation with saved
        // state skips both, so the billing path to prepareAndStart runs only on a fresh start.
        if (savedInstanceState == null) {
            SharedPreferences.Editor editor = preferences.edit();
            editor.putBoolean("issued_warning", false);
            editor.commit();

            initBilling();
        }


        adView = (AdView) findViewById(R.id.adView);

        // The banner is hidden by default and is revealed and loaded only when showAds is set.
        adView.setVisibility(View.GONE);
        if (showAds) {
            adView.setVisibility(View.VISIBLE);
            adView.loadAd(createAdRequest());
        }

        // onDestroy stores the top fragment's simple class name here, or "null" when there was
        // none; "firstStart" is the default when nothing was ever stored. Only the literal "null",
        // in any case, clears the stack and starts again. For example, a stored "MainFragment"
        // skips the branch.
        String topFragmentName = preferences.getString("saved_top_fragment", "firstStart");
        if (topFragmentName.equalsIgnoreCase("null")) {
            appControllerRef.get().fragmentStack.clear();
            prepareAndStart();
        }
    }

    /**
     * Builds a plain ad request with no extra targeting options.
     */
    public AdRequest createAdRequest() {
        return (new AdRequest.Builder()).build();
    }

    @Override
    public void onBackPressed() {
        DrawerLayout drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        // Closing the drawer does not end the back press: the fragment or navigator below still
        // handles it in the same call.
        if (drawerLayout.isDrawerOpen(Gravity.START))
            drawerLayout.closeDrawer(Gravity.START);

        BaseFragment topFragment = getCurrentFragment();

        if (topFragment == null) {
            appControllerRef.get().handleBack();
        } else {
            // The top fragment gets the first chance; a false result, like having no fragment at
            // all, hands the press to the navigator.
            if (!topFragment.handleBackPress()) {
                appControllerRef.get().handleBack();
            }
        }

    }

    /**
     * Builds the menu adapter from MenuItemsProvider, installs the click listener and applies
     * selectedMenuItem; it runs from onCreate and again after a subscription purchase.
     */
    private void initNavigationDrawer() {
        navigationAdapter = new MenuAdapter(PSApplication.getAppContext(), new MenuItemsProvider(this).getItems());
        navigationViewList.setAdapter(navigationAdapter);
        navigationViewList.setOnItemClickListener(drawerItemClickListener);
        Log.i(logTag, "initNavigationDrawerMenu: " + selectedMenuItem);
        setNavigationSelectedItem(selectedMenuItem);

    }

    AdapterView.OnItemClickListener drawerItemClickListener = (parent, view, position, id) -> {

        MenuItem menuItem = navigationAdapter.itemAt(position);

        MenuEntry menuEntry = menuItem.getMenuEntry();

        // A disabled entry does nothing, an enabled inactive entry is activated, and an enabled
        // entry that is already active just closes the drawer if it is open.
        if (!menuEntry.disabled && !menuItem.isActive()) {
            activateItem(menuEntry, position);
        } else if (!menuEntry.disabled && menuItem.isActive()) {
            closeDrawerIfOpen();
        }
    };

    private void activateItem(MenuEntry menuEntry, int position) {


        // A fragment class takes precedence over an action. The new fragment receives the entry's
        // tag as its "tag" argument and is pushed with animation. An action closes the drawer only
        // when execute returns true, and an entry with neither does nothing.
        if (menuEntry.fragmentClass != null) {

            Log.i(logTag, "activateItem: " + position);

            BaseFragment newMainFragment = menuEntry.createFragment();
            Bundle newFragmentBundle = new Bundle();
            newFragmentBundle.putInt("tag", menuEntry.tag);
            newMainFragment.setArguments(newFragmentBundle);
            appControllerRef.get().pushFragmentAnimated(newMainFragment);
            closeDrawer();

        } else if (menuEntry.action != null) {

            if (menuEntry.action.execute(this)) {

                closeDrawer();
            }
        }
    }

    /**
     * Needs navigationAdapter, so it must not be called before initNavigationDrawer.
     */
    public void setNavigationSelectedItem(int position) {
        Log.e(logTag, "setNavigationSelectedItem: " + position);
        navigationAdapter.setSelectedPosition(position);
    }

    /**
     * Returns true only when it actually closed the drawer; a null drawer or a closed drawer
     * returns false.
     */
    public boolean closeDrawerIfOpen() {
        if (drawer != null && drawer.isDrawerOpen(navigationView)) {
            drawer.closeDrawer(navigationView);
            return true;
        }
        return false;
    }

    /**
     * Unlike closeDrawerIfOpen, this trims the navigator stack before closing; menu activation
     * uses it.
     */
    public void closeDrawer() {
        appControllerRef.get().trimStack();
        drawer.closeDrawer(navigationView);
    }

    /**
     * Keeps the drawer shut against swipes; onNewIntent unlocks it again when it resets to the
     * main screen.
     */
    public void lockDrawer() {
        drawer.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
    }

    public ViewGroup getContentFrame() {
        return contentFrame;
    }

    public FragmentNavigator getAppController() {
        return appControllerRef.get();
    }

    public BaseFragment getCurrentFragment() {

        if (contentFrame != null) {
            Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.contentFrame);

            // Any fragment in the content frame that is not a BaseFragment is treated like an
            // empty frame and gives null.
            if (fragment != null && fragment instanceof BaseFragment)
                return (BaseFragment) fragment;
        }

        return null;
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // The context is wrapped at attach time so that Calligraphy's font handling applies to
        // every view this activity inflates.
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }

    private void prepareAndStart() {
        Log.i(logTag, "prepareAndStart: ");

        // From API 23, a single missing permission makes it request all three and leave the start
        // to onRequestPermissionsResult; older versions grant at install, so it pushes
        // InitializeFragment at once.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (!hasPermissions(this, requiredPermissions)) {
                ActivityCompat.requestPermissions(this, requiredPermissions, 1);
            } else {
                appControllerRef.get().pushFragment(InitializeFragment.newInstance());
            }
        } else {
            appControllerRef.get().pushFragment(InitializeFragment.newInstance());
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // The result is judged by checking every permission again, not by reading grantResults. An
        // empty result, as on a cancelled request, or any denial finishes the activity. For
        // example, granting storage but denying audio still ends in finish().
        if (grantResults != null && grantResults.length > 0 && hasPermissions(this, requiredPermissions)) {
            appControllerRef.get().pushFragment(InitializeFragment.newInstance());
        } else {
            finish();
        }
    }

    public static boolean hasPermissions(Context context, String... permissions) {
        // Below API 23, or with a null context or a null array, the answer is true; an empty array
        // also gives true, and otherwise the first permission not granted gives false.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && context != null && permissions != null) {
            for (String permission : permissions) {
                if (ActivityCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                    return false;
                }
            }
        }
        return true;
    }

    public void showToolbar() {
        if (toolbar != null) {
            toolbar.setVisibility(View.VISIBLE);
        }
    }

    public void hideToolbar() {
        if (toolbar != null) {
            // INVISIBLE hides the toolbar but keeps its space in the layout, unlike GONE.
            toolbar.setVisibility(View.INVISIBLE);
        }
    }

    public DrawerLayout getDrawer() {
        return drawer;
    }

    public AdView getAdView() {
        return adView;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The ad lifecycle is forwarded only while the release flag is set; a purchase clears the
        // flag, so after that the banner is no longer resumed, paused or destroyed here.
        if (adView != null && AdSettings.ReleaseFlags.isRelease) {
            adView.resume();
        }
        isResumed = true;

    }

    @Override
    protected void onPause() {
        // The flag is cleared before the ad is paused and super runs, so billing errors arriving
        // from now on are only dropped, not shown.
        isResumed = false;
        if (adView != null && AdSettings.ReleaseFlags.isRelease) {
            adView.pause();
        }
        super.onPause();

    }

    @Override
    protected void onDestroy() {
        Log.i(logTag, "onDestroy:");
        if (getCurrentFragment() != null)
            Log.i(logTag, "onDestroy: " + "current fragment : " + getCurrentFragment().getClass().getSimpleName());
        else
            Log.i(logTag, "onDestroy: " + "current fragment : " + "null");
        if (adView != null && AdSettings.ReleaseFlags.isRelease) {
            adView.destroy();
        }
        SharedPreferences preferences = getSharedPreferences("state_shared_preferences",
                Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        // This is the value onCreate compares with "null" on the next start; it is read before the
        // views are unbound.
        if (getCurrentFragment() != null)
            editor.putString("saved_top_fragment", getCurrentFragment().getClass().getSimpleName());
        else
            editor.putString("saved_top_fragment", "null");
        editor.commit();
        unbinder.unbind();
        // Clears the activity held by the navigator; onCreate sets it again.
        appControllerRef.get().setActivity(null);

        if (connectivityReceiver != null)
            unregisterReceiver(connectivityReceiver);

        Log.d(logTag, "Destroying helper.");
        // A failure in dispose is printed and swallowed, and iabHelper then stays non-null because
        // the assignment is skipped.
        if (iabHelper != null) {
            try {
                iabHelper.dispose();
                iabHelper = null;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        super.onDestroy();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The position is saved only when the adapter exists; onCreate reads it back with getInt,
        // which gives 0 when the key is missing.
        if (navigationAdapter != null) {
            outState.putInt("selectedMenuItem", navigationAdapter.getSelectedPosition());
        }
    }

    @Override
    public void refresh() {
        FragmentManager fragmentManager = getSupportFragmentManager();
        SdCardTutorialFragment sdCardAlert = SdCardTutorialFragment.newInstance();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        // Added without a container, under the tag "sdcard_dialog_fragment"; each call adds one
        // more instance.
        transaction.add(sdCardAlert, "sdcard_dialog_fragment");
        transaction.commit();
    }

    public void openDocumentTree() {
        Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT_TREE);
        // Request code 1 is what onActivityResult matches to store the chosen tree.
        startActivityForResult(intent, 1);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Pass on the activity result to the helper for handling
        if (iabHelper == null || !iabHelper.handleActivityResult(requestCode, resultCode, data)) {
            // not handled by the billing helper, so store a selected document tree
            if (requestCode == 1 && resultCode == Activity.RESULT_OK) {
                // The result is handled as a tree choice only after the billing helper is absent
                // or declines it, and only for code 1 with RESULT_OK.
                Uri treeUri = data.getData();
                // Kept across restarts, or the stored address can no longer be opened.
                getContentResolver().takePersistableUriPermission(treeUri, data.getFlags()
                        & (Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION));
                SharedPreferences preferences = getSharedPreferences("state_shared_preferences",
                        Context.MODE_PRIVATE);

                SharedPreferences.Editor editor = preferences.edit();
                // Stored as the URI's string form under "selected_document_tree", replacing any
                // earlier choice.
                editor.putString("selected_document_tree", treeUri.toString());
                editor.commit();
            }
        } else {
            Log.d(logTag, "onActivityResult handled by IABUtil.");
        }
        // super is called on every path, whether or not billing handled the result.
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        // setIntent makes later getIntent calls see the new extras instead of those from the first
        // launch.
        setIntent(intent);
        Log.e(logTag, "onNewIntent: " + getIntent().getIntExtra("deeplink", 0));
        deeplinkId = getIntent().getIntExtra("deeplink", 0);
        // Only a zero deeplink changes the screen here; any other value is just stored in
        // deeplinkId. If initialization is done and a fragment is showing with the toolbar
        // visible, the stack is reset to a fresh MainFragment with tag 0 and the drawer is
        // unlocked. Otherwise InitializeFragment is shown.
        if (deeplinkId == 0) {
            if (InitializeFragment.initialized) {
                if (getCurrentFragment() != null && toolbar.getVisibility() == View.VISIBLE) {
                    BaseFragment newMainFragment = MainFragment.newInstance();
                    Bundle newFragmentBundle = new Bundle();
                    newFragmentBundle.putInt("tag", 0);
                    newMainFragment.setArguments(newFragmentBundle);
                    getAppController().fragmentStack.clear();
                    getAppController().pushFragment(newMainFragment);
                    drawer.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
                } else {
                    getAppController().showFragment(InitializeFragment.newInstance(), "InitializeFragment", true, 0, 0);
                }
            } else {
                getAppController().showFragment(InitializeFragment.newInstance(), "InitializeFragment", true, 0, 0);
            }
        }

    }

    private void initBilling() {
        publicKey = "YOUR_BASE64_ENCODED_PUBLIC_KEY";
        iabHelper = new IabHelper(this, publicKey);
        // Setup runs asynchronously. On failure, an error is shown and prepareAndStart still runs
        // so the app starts without billing. On success, the purchases-updated receiver is
        // registered and the inventory is queried; the inventory listener then calls
        // prepareAndStart. If the query throws because another call is in progress, only the error
        // is shown here.
        iabHelper.startSetup(new IabHelper.OnSetupFinishedListener() {
            @Override
            public void onSetupFinished(BillingResult result) {
                Log.d(logTag, "Setup finished.");
                if (!result.isSuccess()) {
                    showBillingError("Problem setting up in-app billing: " + result);
                    prepareAndStart();
                } else if (iabHelper == null) {
                    // disposed of in the meantime
                    prepareAndStart();
                } else {
                    connectivityReceiver = new BillingReceiver(MainActivity.this);
                    IntentFilter broadcastFilter = new IntentFilter("com.android.vending.billing.PURCHASES_UPDATED");
                    registerReceiver(connectivityReceiver, broadcastFilter);
                    Log.d(logTag, "Setup successful. Querying inventory.");
                    try {
                        iabHelper.queryInventoryAsync(inventoryListener);
                    } catch (IabHelper.IabAsyncInProgressException e) {
                        showBillingError("Error querying inventory. Another async operation in progress.");
                    }
                }
            }
        });
    }

    IabHelper.QueryInventoryListener inventoryListener = new IabHelper.QueryInventoryListener() {
        @Override
        public void onQueryInventoryFinished(BillingResult result, BillingInventory inv) {

            Log.d(logTag, "Query inventory finished.");

            // Have we been disposed of in the meantime? If so, quit.
            if (iabHelper == null) return;

            // Is it a failure?
            if (result.isFailure()) {
                showBillingError("Failed to query inventory: " + result);
                return;
            }
            // When both subscriptions auto-renew, the monthly one wins. currentSku and
            // hasSubscription follow auto-renewal only, while isSubscribed follows any valid
            // purchase. For example, a yearly purchase that no longer auto-renews gives currentSku
            // "", hasSubscription false and isSubscribed true.
            BillingPurchase subscriptionMonthlyPurchase = inv.getPurchase("monthly_subscription_new");
            BillingPurchase subscriptionYearlyPurchase = inv.getPurchase("yearly_subscription_new");

            if (subscriptionMonthlyPurchase != null && subscriptionMonthlyPurchase.isAutoRenewing()) {
                currentSku = "monthly_subscription_new";
                hasSubscription = true;

            } else if (subscriptionYearlyPurchase != null && subscriptionYearlyPurchase.isAutoRenewing()) {
                currentSku = "yearly_subscription_new";
                hasSubscription = true;

            } else {
                currentSku = "";
                hasSubscription = false;
            }

            isSubscribed = (subscriptionMonthlyPurchase != null && isPurchaseValid(subscriptionMonthlyPurchase))
                    || (subscriptionYearlyPurchase != null && isPurchaseValid(subscriptionYearlyPurchase));

            Log.d(logTag, "User " + (isSubscribed ? "HAS" : "DOES NOT HAVE")
                    + " active subscription.");

            // Only the subscribed state is pushed to the application; a user without a
            // subscription leaves the stored scan status as it was.
            if (isSubscribed) {
                ScanStatus scanStatus = new ScanStatus();
                scanStatus.setStatus(ScanStatus.SUBSCRIBED);
                PSApplication.updateScanStatus(scanStatus);
            }

            // Each successful query calls this, including the queries started by
            // onPurchasesUpdated.
            prepareAndStart();

            Log.d(logTag, "Query inventory was successful.");

        }
    };

    IabHelper.PurchaseFinishedListener purchaseListener = new IabHelper.PurchaseFinishedListener() {
        public void onIabPurchaseFinished(BillingResult result, BillingPurchase purchase) {
            Log.d(logTag, "Purchase finished: " + result + ", purchase: " + purchase);
            // if we were disposed of in the meantime, quit.
            if (iabHelper == null) return;
            // A failed purchase, including one the user cancels, returns without any alert.
            if (result.isFailure()) {
                return;
            }

            if (!isPurchaseValid(purchase)) {
                showBillingError(getString(R.string.error_authentication));
                return;
            }

            Log.d(logTag, "Purchase successful.");

            // Only the two subscription SKUs change state. They mark the user as subscribed, store
            // SUBSCRIBED as current_active_option, rebuild the drawer, turn ads off and hide the
            // banner.
            if (purchase.getSku()
                    .equals("monthly_subscription_new") || purchase.getSku()
                    .equals("yearly_subscription_new")) {
                Log.d(logTag, "subscription purchased.");
                showAlert(getString(R.string.thank_you_for_subscription));
                isSubscribed = true;
                hasSubscription = purchase.isAutoRenewing();
                currentSku = purchase.getSku();
                SharedPreferences preferences = getSharedPreferences("state_shared_preferences",
                        Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = preferences.edit();
                editor.putInt("current_active_option", ScanStatus.SUBSCRIBED);
                initNavigationDrawer();

                editor.commit();
                refreshNavigationAdapter();
                PSApplication.setAdsEnabled(false);
                if (adView != null) {
                    adView.setVisibility(View.GONE);
                    // Clearing this flag also stops ad lifecycle forwarding and switches
                    // showTrialDialog to its trial-days text.
                    AdSettings.ReleaseFlags.isRelease = false;
                }

            }
        }
    };

    void showBillingError(String message) {
        // Errors raised while the activity is not resumed are dropped without logging or a dialog.
        if (isResumed) {
            Log.e(logTag, "**** IAB Error: " + message);
            showAlert("Error: " + message);
        }
    }

    void showAlert(String message) {
        AlertDialog.Builder bld = new AlertDialog.Builder(this);
        bld.setMessage(message);
        // A neutral button with a null listener just dismisses the dialog.
        bld.setNeutralButton("OK", null);
        Log.d(logTag, "Showing alert dialog: " + message);
        bld.create()
                .show();
    }


    @Override
    public void onPurchasesUpdated() {
        Log.d(logTag, "Received broadcast notification. Querying inventory.");
        try {
            // The broadcast triggers a fresh inventory query, so the subscription fields and the
            // prepareAndStart step run again.
            iabHelper.queryInventoryAsync(inventoryListener);
        } catch (IabHelper.IabAsyncInProgressException e) {
            showBillingError("Error querying inventory. Another async operation in progress.");
        }
    }

    public void purchaseSubscription(String sku) {
        if (iabHelper != null) {
            if (!iabHelper.subscriptionsSupported()) {
                showBillingError(getString(R.string.no_subscriptions));

            } else {
                SharedPreferences preferences = getSharedPreferences("state_shared_preferences",
                        Context.MODE_PRIVATE);
                // A stored CODE_ACTIVATED option blocks the purchase with a toast; the default
                // NONE lets it continue.
                int activeOption = preferences.getInt("current_active_option", ScanStatus.NONE);
                if (activeOption == ScanStatus.CODE_ACTIVATED) {
                    Toast.makeText(this, R.string.code_already_Activated, Toast.LENGTH_SHORT)
                            .show();
                } else {
                    // Asking for the SKU already recorded in currentSku starts nothing.
                    if (!TextUtils.equals(currentSku, sku)) {
                        try {
                            // Request code 10001 with an empty payload; the result comes back
                            // through onActivityResult to the helper and then to purchaseListener.
                            iabHelper.launchPurchaseFlow(this, sku, 10001,
                                    purchaseListener, "");
                        } catch (IabHelper.IabAsyncInProgressException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        }
    }

    /**
     * Accepts every purchase; the developer payload is not checked.
     */
    boolean isPurchaseValid(BillingPurchase p) {


        return true;
    }


    public void showTrialDialog(int remainningDays) {

        // Only a swipe up reacts: it animates the banner out and records issued_warning, like the
        // close button.
        trialView.setOnTouchListener(new SwipeTouchListener(MainActivity.this) {
            @Override
            public void onSwipeRight() {
            }

            @Override
            public void onSwipeLeft() {
            }

            @Override
            public void onSwipeUp() {

                if (trialView != null) {
                    Animation animation = AnimationUtils.loadAnimation(getApplicationContext(),
                            R.anim.dialog_out);
                    trialView.clearAnimation();
                    trialView.setAnimation(animation);
                    trialView.animate();
                    trialView.setVisibility(View.GONE);
                    SharedPreferences preferences = getSharedPreferences("state_shared_preferences",
                            Context.MODE_PRIVATE);
                    SharedPreferences.Editor editor = preferences.edit();
                    editor.putBoolean("issued_warning", true);
                    editor.commit();
                }
            }

            @Override
            public void onSwipeDown() {
            }
        });
        // Without the release flag the text counts trial days, and -1 means the trial has expired;
        // with the flag it offers ad removal and hides the day count. For example, 5 days gives
        // "(5" followed by the days-remaining string and ")".
        if (!AdSettings.ReleaseFlags.isRelease) {
            String remainingTrialDaysStr;
            if (remainningDays != -1) {
                remainingTrialDaysStr = "(" + remainningDays + getString(R.string.days_of_trial_remaining) + ")";
            } else {
                remainingTrialDaysStr = "(" + getString(R.string.your_free_trial_has_expired) + ")";
            }
            trialViewMessage.setText(R.string.get_the_full_version_now);
            remainingDaysView.setText(remainingTrialDaysStr);
            remainingDaysView.setVisibility(View.VISIBLE);
        } else {
            trialViewMessage.setText(R.string.remove_all_ads_with_the_premium_version);
            remainingDaysView.setVisibility(View.GONE);
        }
        Animation animation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.dialog_in);
        trialView.setVisibility(View.VISIBLE);
        trialView.clearAnimation();
        trialView.setAnimation(animation);
        trialView.animate();

    }


    @OnClick(R.id.close_trial_dialog)
    public void closeTrialDialog(View view) {
        if (trialView != null) {
            Animation animation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.dialog_out);
            trialView.clearAnimation();
            trialView.setAnimation(animation);
            trialView.animate();
            trialView.setVisibility(View.GONE);
            SharedPreferences preferences = getSharedPreferences("state_shared_preferences",
                    Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = preferences.edit();
            editor.putBoolean("issued_warning", true);
            editor.commit();
        }
    }

    @OnClick(R.id.upgrade_button)
    public void goToUpgrade(View button) {
        new BuyNowDialog(this, new BuyNowDialog.BuyNowListener() {
            @Override
            public void onBuyClicked() {
                purchaseSubscription("yearly_subscription_new");
            }
        }).show();
        // Hides the banner without setting issued_warning, unlike the close button and the swipe
        // up.
        if (trialView != null) {
            Animation animation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.dialog_out);
            trialView.clearAnimation();
            trialView.setAnimation(animation);
            trialView.animate();
            trialView.setVisibility(View.GONE);
        }
    }

    /**
     * Replaces the adapter without calling setSelectedPosition; the item click listener belongs to
     * the ListView and stays in place.
     */
    public void refreshNavigationAdapter() {
        Log.e(logTag, "refreshNavigationAdapter: ");
        navigationAdapter = new MenuAdapter(PSApplication.getAppContext(), new MenuItemsProvider(this).getItems());
        navigationViewList.setAdapter(navigationAdapter);
    }

    public void showStartupDialogs() {

        // The About dialog shows when the ads feature flag is off and the buy dialog when the
        // trial flag is off, so both can appear; this runs on every creation.
        if (!AdSettings.FeatureFlags.adsEnabled) {
            AboutDialog aboutDialog = new AboutDialog(this);
            aboutDialog.show();
        }
        if (!AdSettings.FeatureFlags.trialEnabled) {
            new BuyNowDialog(this, new BuyNowDialog.BuyNowListener() {
                @Override
                public void onBuyClicked() {
                    purchaseSubscription("yearly_subscription_new");
                }
            }).show();
        }

    }

}
