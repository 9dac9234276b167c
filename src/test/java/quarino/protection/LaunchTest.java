/*
 * Launches the app through TestSupport, which clears the static state before each test, starts
 * MainActivity and runs its loopers until Home shows. The first test checks how many entries the
 * drawer has, opens each screen entry and comes back with Back, then taps the two dialog entries
 * after them. The second test opens the SD-card tutorial twice, once leaving before it is laid
 * out, then picks a tree and checks that it is stored and that its access is kept.
 */
package quarino.protection;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.app.DialogFragment;
import android.widget.ListView;

import quarino.protection.appspermissionmain.AppsPermissionMainFragment;
import quarino.protection.cammicblock.CamMicBlockFragment;
import quarino.protection.dialogs.AboutDialog;
import quarino.protection.dialogs.BuyNowDialog;
import quarino.protection.main.MainFragment;
import quarino.protection.privacymain.PrivacyMainFragment;
import quarino.protection.settings.SettingsFragment;
import quarino.protection.uninstall.UninstallFragment;
import quarino.protection.update.UpdateFragment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/**
 * The start: PSApplication, MainActivity and InitializeFragment up to Home, then each drawer
 * entry and Back, then the SD-card tutorial and its document-tree picker.
 */
@RunWith(RobolectricTestRunner.class)
public class LaunchTest {

    @Before
    public void startAfresh() {
        // Statics outlive a test in the same JVM, so each test starts from the state a new process
        // would have.
        TestSupport.resetAppState();
    }

    @Test
    public void startReachesHomeAndTheDrawerOpensEachScreen() {
        MainActivity activity = TestSupport.launch().get();
        ListView menu = activity.findViewById(R.id.lst_menu_items);
        // The array is in drawer order: position i opens screens[i].
        Class<? extends BaseFragment>[] screens = new Class[]{MainFragment.class, PrivacyMainFragment.class,
                AppsPermissionMainFragment.class, CamMicBlockFragment.class, UpdateFragment.class,
                UninstallFragment.class, SettingsFragment.class};
        // The drawer holds the seven screens and two more entries after them, which open the Buy
        // Now and About dialogs.
        assertEquals(screens.length + 2, menu.getAdapter().getCount());

        // Position 0 is Home, which is already showing. Each pass returns to Home, so every entry
        // is opened from the same screen.
        for (int position = 1; position < screens.length; position++) {
            TestSupport.openDrawerEntry(activity, position, screens[position]);
            activity.onBackPressed();
            TestSupport.waitFor(() -> activity.getCurrentFragment() instanceof MainFragment);
        }

        click(menu, screens.length);
        assertTrue(ShadowDialog.getLatestDialog() instanceof BuyNowDialog);
        // The dialog is dismissed before the next entry is tapped.
        ShadowDialog.getLatestDialog().dismiss();
        click(menu, screens.length + 1);
        assertTrue(ShadowDialog.getLatestDialog() instanceof AboutDialog);
    }

    @Test
    public void refreshShowsTheSdCardTutorialWhosePickedTreeIsStored() {
        ActivityController<MainActivity> controller = TestSupport.launch();
        MainActivity activity = controller.get();
        // Left before its first layout pass, the tutorial closes quietly.
        activity.refresh();
        // The pending transaction runs without idling the main looper, so no layout pass has run
        // when the pause and resume take the activity away and bring it back.
        activity.getSupportFragmentManager().executePendingTransactions();
        controller.pause().resume();
        assertNull(activity.getSupportFragmentManager().findFragmentByTag("sdcard_dialog_fragment"));

        activity.refresh();
        // On the second refresh the loopers run for 100 ms, so the tutorial is laid out and stays.
        TestSupport.idle(100);
        DialogFragment tutorial = (DialogFragment) activity.getSupportFragmentManager()
                .findFragmentByTag("sdcard_dialog_fragment");
        assertNotNull(tutorial);

        tutorial.getView().findViewById(R.id.got_it).performClick();
        // The picker was started for a result, and that intent is what the result below is
        // delivered against.
        Intent picker = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_OPEN_DOCUMENT_TREE, picker.getAction());

        Uri tree = Uri.parse("content://com.android.externalstorage.documents/tree/1234-5678%3A");
        // The data and grant flags come back as a picker would send them, including the
        // persistable grant.
        shadowOf(activity).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(tree)
                .addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION
                        | Intent.FLAG_GRANT_PERSISTABLE_URI_PERMISSION));
        // The picked tree is stored as a string in the app's state preferences.
        assertEquals(tree.toString(), activity.getSharedPreferences("state_shared_preferences",
                Context.MODE_PRIVATE).getString("selected_document_tree", null));
        // The access is kept for the next start.
        assertEquals(tree, activity.getContentResolver().getPersistedUriPermissions().get(0).getUri());
    }

    private static void click(ListView menu, int position) {
        // The row view is taken from the adapter, as in TestSupport.openDrawerEntry, but nothing
        // waits for a fragment. The 500 ms idle lets the dialog show.
        menu.performItemClick(menu.getAdapter().getView(position, null, menu), position, position);
        TestSupport.idle(500);
    }
}
