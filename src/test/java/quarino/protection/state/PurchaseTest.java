/*
 * Tests buying through MainActivity's drawer. Items are found by their title string and clicked,
 * and the dialog that opens is read from ShadowDialog. The About dialog's version line ends in a
 * status word, which aboutVersion cuts out to tell the unpaid, Pro and Trial states apart.
 * Purchases are put into BillingService's static owned list by reflection, and licence states are
 * stored through PSApplication.setState before launch. After each test, isRelease gets back the
 * value read when the instance was built, and owned is emptied.
 */
package quarino.protection.state;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import quarino.protection.AdSettings;
import quarino.protection.MainActivity;
import quarino.protection.PSApplication;
import quarino.protection.R;
import quarino.protection.TestSupport;
import quarino.protection.apps.ScanStatus;
import quarino.protection.dialogs.AboutDialog;
import quarino.protection.dialogs.BuyNowDialog;
import quarino.protection.drawer.MenuAdapter;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.List;

import standin.BillingService;

/**
 * Buying: Buy Now, the billing stand-in and the About dialog's status.
 */
@RunWith(RobolectricTestRunner.class)
public class PurchaseTest {

    @Before
    public void startAfresh() {
        TestSupport.resetAppState();
    }

    private final boolean release = AdSettings.ReleaseFlags.isRelease;

    @After
    public void restore() throws Exception {
        AdSettings.ReleaseFlags.isRelease = release;
        // owned is static, so an entry left in it would still be there in the next test.
        owned().clear();
    }

    /** The stand-in's owned purchases: only a test may fill them. */
    @SuppressWarnings("unchecked")
    private static List<String> owned() throws Exception {
        // The field is private and static, so it is opened with setAccessible and read with a null
        // target; add and clear then act on the list that BillingService holds.
        Field field = BillingService.class.getDeclaredField("owned");
        field.setAccessible(true);
        return (List<String>) field.get(null);
    }

    private static int entry(MainActivity activity, int title) {
        // Gives the drawer position of the entry whose title equals the string resource, or -1
        // when the menu lacks it; the tests use -1 to show Buy Now is hidden.
        MenuAdapter menu = (MenuAdapter) ((ListView) activity.findViewById(R.id.lst_menu_items)).getAdapter();
        for (int i = 0; i < menu.getCount(); i++) {
            if (activity.getString(title).equals(menu.itemAt(i).getMenuEntry().title)) {
                return i;
            }
        }
        return -1;
    }

    private static Dialog open(MainActivity activity, int title) {
        ListView menu = activity.findViewById(R.id.lst_menu_items);
        int position = entry(activity, title);
        // Builds the row view for the click and passes the position as the id too; the latest
        // dialog is returned even when the click opened none, so a caller can compare it with an
        // earlier one.
        menu.performItemClick(menu.getAdapter().getView(position, null, menu), position, position);
        TestSupport.idle(100);
        return ShadowDialog.getLatestDialog();
    }

    private static String aboutVersion(MainActivity activity) throws Exception {
        Dialog about = open(activity, R.string.about);
        assertTrue(about instanceof AboutDialog);
        // versionName must be non-empty, or lastIndexOf below would match the empty string at the
        // end of the text.
        String versionName = activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0).versionName;
        assertTrue(versionName != null && !versionName.isEmpty());
        String text = ((TextView) about.findViewById(R.id.version)).getText().toString();
        about.dismiss();
        assertTrue(text.startsWith(activity.getString(R.string.version) + versionName + " "));
        // If the version label is V and versionName is 1.2, the text V1.2 Pro is cut after the
        // last 1.2 and the space that follows it, giving Pro.
        return text.substring(text.lastIndexOf(versionName) + versionName.length() + 1);
    }

    @Test
    public void buyNowReachesTheUnpaidStoreAndNothingIsBought() throws Exception {
        MainActivity activity = TestSupport.launch().get();
        Dialog buy = open(activity, R.string.buy_now);
        assertTrue(buy instanceof BuyNowDialog);
        // The yearly option closes the dialog without buying: no purchase, no
        // current_active_option preference, Buy Now still listed after a menu refresh, and About
        // shows the trial-expired status.
        buy.findViewById(R.id.year).performClick();
        TestSupport.idle(500);

        assertFalse(buy.isShowing());
        assertFalse(PSApplication.isPurchased());
        assertFalse(activity.getSharedPreferences("state_shared_preferences", Context.MODE_PRIVATE)
                .contains("current_active_option"));
        activity.refreshNavigationAdapter();
        assertTrue(entry(activity, R.string.buy_now) >= 0);
        assertEquals(activity.getString(R.string.trial_expired_status), aboutVersion(activity));
    }

    @Test
    public void anOwnedSubscriptionHidesBuyNowUnlocksAnExpiredTrialAndShowsPro() throws Exception {
        // An owned auto-renewing yearly_subscription_new purchase is in place before launch, so
        // the app starts subscribed.
        owned().add("{\"productId\":\"yearly_subscription_new\",\"autoRenewing\":true}");
        AdSettings.ReleaseFlags.isRelease = false;
        // trial_start is moved 30 days back, which is 2,592,000,000 ms; that is more than an int
        // holds, so the final 1000L makes the product a long.
        PSApplication.getContext().getSharedPreferences("state_shared_preferences", Context.MODE_PRIVATE)
                .edit().putLong("trial_start", System.currentTimeMillis() - 30 * 24 * 3600 * 1000L).commit();

        MainActivity activity = TestSupport.launch().get();

        assertEquals(ScanStatus.SUBSCRIBED, PSApplication.getStatus().getState());
        assertEquals(-1, entry(activity, R.string.buy_now));
        assertTrue(activity.findViewById(R.id.home_switch_cam).isEnabled());
        assertEquals(activity.getString(R.string.pro), aboutVersion(activity));
    }

    /** The state a licence check stored, which a refused check keeps. */
    private static MainActivity launchWithStoredLicence(int state) {
        // The state is stored before launch and isRelease is turned off; the launch then starts
        // from that stored state.
        ScanStatus stored = new ScanStatus();
        stored.setStatus(state);
        PSApplication.setState(stored);
        AdSettings.ReleaseFlags.isRelease = false;
        return TestSupport.launch().get();
    }

    @Test
    public void aStoredTrialLicenceShowsAsTrialInAbout() throws Exception {
        MainActivity activity = launchWithStoredLicence(ScanStatus.STATUS_TRIAL);
        assertEquals(activity.getString(R.string.trial), aboutVersion(activity));
    }

    @Test
    public void anActivatedCodeKeepsBuyNowFromTheStoreAndHomeFromTheTrial() {
        MainActivity activity = launchWithStoredLicence(ScanStatus.STATUS_CODE);
        // A stored STATUS_CODE becomes CODE_ACTIVATED; the trial view is gone and no trial_start
        // is written.
        assertEquals(ScanStatus.CODE_ACTIVATED, PSApplication.getStatus().getState());
        assertEquals(View.GONE, activity.findViewById(R.id.trial_view).getVisibility());
        assertFalse(PSApplication.getContext().getSharedPreferences("state_shared_preferences",
                Context.MODE_PRIVATE).contains("trial_start"));

        // Buy Now opens no new dialog here, so the latest dialog stays the same, and a toast says
        // the code is already activated.
        Dialog before = ShadowDialog.getLatestDialog();
        assertEquals(before, open(activity, R.string.buy_now));
        assertEquals(activity.getString(R.string.code_already_activated), ShadowToast.getTextOfLatestToast());
    }
}
