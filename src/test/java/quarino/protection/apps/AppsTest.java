/*
 * Installs four apps and checks what the app's screens make of them. It covers Home's count, the
 * Privacy Advisor buttons and level lists, All Apps, the details screen, App Permissions grouped
 * by protection level, the diagram's colours, the lists after a removal and the database round
 * trip. The helpers act as a user would: click and back do the action, run the loopers for 500 ms,
 * then wait until the expected fragment is current. rows reads only the RecyclerView children that
 * are laid out, so the tall screen qualifier keeps every row on screen and makes a row's index
 * equal its child index.
 */
package quarino.protection.apps;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PermissionInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.net.Uri;
import android.provider.Settings;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import quarino.protection.BaseFragment;
import quarino.protection.MainActivity;
import quarino.protection.R;
import quarino.protection.TestSupport;
import quarino.protection.appspermissiondetails.AppsPermissionDetailsFragment;
import quarino.protection.appspermissionmain.AppsPermissionMainFragment;
import quarino.protection.cache.AppsChangedReceiver;
import quarino.protection.ignored.CachingAppRepository;
import quarino.protection.ignored.PackageRepository;
import quarino.protection.main.MainFragment;
import quarino.protection.privacydetailslist.PrivacyDetailsListFragment;
import quarino.protection.privacylist.PrivacyListFragment;
import quarino.protection.privacymain.PrivacyMainFragment;
import quarino.protection.views.CircularProgressBar;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;

/**
 * Home's count, Privacy Advisor, the app lists and details, App Permissions and the cache, with
 * four launchable apps besides this one (which is trusted, so safe):
 * Sideload (no installer, SMS and contacts: 4 + 12 + 10 = 26, high), Notes (no installer, no
 * permissions: 10, medium), Social (store, camera and mic: 2, low), Clock (system: 0, safe).
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w400dp-h2000dp")
public class AppsTest {

    private static final String SIDELOAD = "com.example.sideload";
    private static final String SOCIAL = "com.example.social";
    private static final String CLOCK = "com.example.clock";
    private static final String NOTES = "com.example.notes";
    /**
     * A protection level carries flags OR'ed onto its base level, so the app has to read the base
     * out of a value such as DANGEROUS | INSTANT. The details test expects Camera under dangerous
     * and Full network access under normal.
     */
    private static final int DANGEROUS = PermissionInfo.PROTECTION_DANGEROUS;
    private static final int INSTANT = PermissionInfo.PROTECTION_FLAG_INSTANT;

    private Application app;
    private MainActivity activity;
    private ActivityController<MainActivity> controller;

    @Before
    public void installApps() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // The reset clears statics only. The package manager is filled afresh below.
        TestSupport.resetAppState();

        // The platform's definitions, with their flags.
        TestSupport.definePermission("android.permission.CAMERA", DANGEROUS | INSTANT);
        TestSupport.definePermission("android.permission.RECORD_AUDIO", DANGEROUS | INSTANT);
        TestSupport.definePermission("android.permission.INTERNET", PermissionInfo.PROTECTION_NORMAL | INSTANT);
        TestSupport.definePermission("android.permission.VIBRATE", PermissionInfo.PROTECTION_NORMAL);
        // These four dangerous permissions are the ones Sideload requests.
        for (String sms : new String[]{"READ_SMS", "SEND_SMS", "RECEIVE_SMS", "WRITE_CONTACTS"})
            TestSupport.definePermission("android.permission." + sms, DANGEROUS);

        TestSupport.installApp(SIDELOAD, "Sideload", 0, null, "android.permission.READ_SMS",
                "android.permission.SEND_SMS", "android.permission.RECEIVE_SMS",
                "android.permission.WRITE_CONTACTS");
        TestSupport.installApp(NOTES, "Notes", 0, null);
        // Social has an installer package, so its details show no warning about its source.
        TestSupport.installApp(SOCIAL, "Social", 0, "com.android.vending", "android.permission.CAMERA",
                "android.permission.RECORD_AUDIO", "android.permission.INTERNET",
                "android.permission.VIBRATE");
        // Clock has no installer, like Notes, but its system flag makes it score 0 where Notes
        // scores 10.
        TestSupport.installApp(CLOCK, "Clock", ApplicationInfo.FLAG_SYSTEM, null, "android.permission.VIBRATE");
    }

    @Test
    public void homeShowsTheHighRiskCount() {
        launch();
        // Only Sideload is high risk.
        assertEquals("1 High Risk App", ((TextView) activity.findViewById(R.id.num_high_risk)).getText().toString());
    }

    @Test
    public void privacyAdvisorCountsAddUpAndEachButtonListsItsLevel() {
        launch();
        openPrivacyAdvisor();
        assertEquals("1 High\nRisk Apps", text(R.id.high_risk_button_text));
        assertEquals("1 Medium\nRisk Apps", text(R.id.medium_risk_button_text));
        assertEquals("1 Low\nRisk Apps", text(R.id.low_risk_button_text));
        // Clock and this app make two safe apps. Five apps in all are the four installed ones plus
        // this app.
        assertEquals("2 Safe Apps", text(R.id.safe_apps_button));
        assertEquals("See all 5 installed apps", text(R.id.all_apps_button));

        int[] buttons = {R.id.high_risk_button, R.id.medium_risk_button, R.id.low_risk_button};
        String[] names = {"Sideload", "Notes", "Social"};
        // Each level button lists exactly one app. Back returns to Privacy Advisor before the next
        // button is tried.
        for (int i = 0; i < buttons.length; i++) {
            click(screen().getView().findViewById(buttons[i]), PrivacyListFragment.class);
            assertEquals(Collections.singletonList(names[i]), rows(R.id.apps_list, R.id.app_list_name));
            back(PrivacyMainFragment.class);
        }
        click(screen().getView().findViewById(R.id.safe_apps_button), PrivacyListFragment.class);
        // This app (trusted, but scored 10 and more for having no installer) before Clock (0).
        assertEquals(Arrays.asList(app.getString(R.string.app_name), "Clock"), rows(R.id.apps_list, R.id.app_list_name));

        // Left before the button's fade ends, the screen opens no list.
        back(PrivacyMainFragment.class);
        screen().getView().findViewById(R.id.all_apps_button).performClick();
        // Back comes right after the tap with no idle between them, and it must land on Home. A
        // list opened by the late tap would be the current screen instead.
        back(MainFragment.class);
    }

    @Test
    public void allAppsReplacesALevelListInScoreOrderAndATapOpensDetails() {
        launch();
        openPrivacyAdvisor();
        click(screen().getView().findViewById(R.id.low_risk_button), PrivacyListFragment.class);
        BaseFragment lowList = screen();
        openAllApps();
        // All Apps replaces the low-risk list on the fragment stack instead of going on top of it.
        assertFalse(activity.getAppController().fragmentStack.contains(lowList));
        List<String> names = rows(R.id.apps_list, R.id.app_list_name);
        // This app is trusted (safe) but still has its score, so it sits among them.
        assertEquals(Arrays.asList("Sideload", "Notes", "Social", "Clock"), without(names, app.getString(R.string.app_name)));
        openDetails("Notes");
        assertEquals("Notes", text(R.id.details_app_name));
    }

    @Test
    public void detailsShowScoreWarningAndPermissionsUnderHeaders() {
        launch();
        openPrivacyAdvisor();
        openAllApps();
        openDetails("Social");
        // Social comes from an installer, so the score line has no second sentence.
        assertEquals("Privacy risk score: 2", text(R.id.details_app_description));
        // Headers are rows of the same list. Within each section the rows follow permission names:
        // CAMERA before RECORD_AUDIO, INTERNET before VIBRATE.
        assertEquals(Arrays.asList("Dangerous permissions", "Camera", "Record audio",
                "Normal permissions", "Full network access", "Control vibration"),
                rows(R.id.app_details_list, R.id.permission_title));
        // All Apps is a PrivacyListFragment too, so Back from details returns to that class.
        back(PrivacyListFragment.class);

        openDetails("Notes");
        assertEquals("Privacy risk score: 10\nThis app was not installed from an app store.",
                text(R.id.details_app_description));
        // Notes requests nothing, so the warning shows and the list has no rows.
        assertEquals(View.VISIBLE, screen().getView().findViewById(R.id.no_permissions_warning).getVisibility());
        assertTrue(rows(R.id.app_details_list, R.id.permission_title).isEmpty());
        back(PrivacyListFragment.class);

        openDetails("Sideload");
        assertEquals(Arrays.asList("Dangerous permissions", "Read SMS", "Send SMS", "Receive SMS",
                "Write contacts"), rows(R.id.app_details_list, R.id.permission_title));
        // For a user app the uninstall button starts a delete request for its package. The details
        // screen closes, leaving the list.
        click(screen().getView().findViewById(R.id.uninstall_app), PrivacyListFragment.class);
        Intent delete = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_DELETE, delete.getAction());
        assertEquals(Uri.parse("package:" + SIDELOAD), delete.getData());

        openDetails("Clock");
        assertEquals("Privacy risk score: 0", text(R.id.details_app_description));
        click(screen().getView().findViewById(R.id.uninstall_app), PrivacyListFragment.class);
        // For Clock, a system app, the same button opens the app's system settings page instead.
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, shadowOf(app).getNextStartedActivity().getAction());
    }

    @Test
    public void appPermissionsListEachPermissionOnceWithTheAppsThatRequestIt() throws Exception {
        launch();
        click(activity.findViewById(R.id.home_permissions_button), AppsPermissionMainFragment.class);
        // The permission list fills in the background, so the test waits until it has rows.
        TestSupport.waitFor(() -> !rows(R.id.permission_list, R.id.permission_list_name).isEmpty());
        List<String> names = rows(R.id.permission_list, R.id.permission_list_name);
        List<String> counts = rows(R.id.permission_list, R.id.apps_count);
        assertEquals("Dangerous permissions", names.get(0));
        int normal = names.indexOf("Normal permissions");
        for (String name : new String[]{"Camera", "Read SMS", "Write contacts"}) {
            // Each of these rows lies between the dangerous header (index 0) and the normal
            // header.
            assertTrue(name, names.indexOf(name) > 0 && names.indexOf(name) < normal);
            assertEquals("1", counts.get(names.indexOf(name)));
        }
        assertTrue(names.indexOf("Control vibration") > normal);
        // VIBRATE is requested by Social and Clock, so its count is 2. The others here are
        // requested by one app each.
        assertEquals("2", counts.get(names.indexOf("Control vibration")));
        // A LinkedHashSet keeps first-seen order and drops repeats, so equal lists mean no name
        // appears twice.
        assertEquals(new ArrayList<>(new LinkedHashSet<>(names)), names);
        // Within a section, by permission name: CAMERA, READ_SMS, RECEIVE_SMS, RECORD_AUDIO, ...
        assertTrue(names.indexOf("Camera") < names.indexOf("Read SMS")
                && names.indexOf("Read SMS") < names.indexOf("Receive SMS"));

        RecyclerView list = screen().getView().findViewById(R.id.permission_list);
        // The child index equals the row index because rows reads the children in order and every
        // row is laid out.
        click(list.getChildAt(names.indexOf("Control vibration")).findViewById(R.id.permission_list_background),
                AppsPermissionDetailsFragment.class);
        List<String> apps = rows(R.id.apps_list, R.id.app_list_name);
        // The list's own order isn't asserted, so the first name is kept before sorting. Tapping
        // child 0 must open that app's details.
        String first = apps.get(0);
        Collections.sort(apps);
        assertEquals(Arrays.asList("Clock", "Social"), apps);
        RecyclerView appsList = screen().getView().findViewById(R.id.apps_list);
        click(appsList.getChildAt(0).findViewById(R.id.button_app), PrivacyDetailsListFragment.class);
        TestSupport.waitFor(() -> text(R.id.details_app_name).equals(first));
        back(AppsPermissionDetailsFragment.class);

        // Restored by the system in a new process, where the group it was given is gone.
        Field given = AppsPermissionDetailsFragment.class.getDeclaredField("permission");
        // The field is static, so setting it on a null receiver clears it for every instance.
        given.setAccessible(true);
        given.set(null, null);
        // recreate destroys the activity and builds it again from its saved state, so the details
        // screen has to rebuild its app list without the cleared field.
        activity = controller.recreate().get();
        TestSupport.idle(500);
        apps = rows(R.id.apps_list, R.id.app_list_name);
        Collections.sort(apps);
        assertEquals(Arrays.asList("Clock", "Social"), apps);

        // Only the back button goes back, not a tap elsewhere on the screen.
        click(screen().getView(), null);
        assertTrue(screen() instanceof AppsPermissionDetailsFragment);
        // go_back_button returns to the permissions list.
        click(screen().getView().findViewById(R.id.go_back_button), AppsPermissionMainFragment.class);
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void privacyAdvisorDiagramDrawsTheColorsSetOnIt() {
        // Native graphics mode makes draw paint real pixels, which getPixel then reads.
        launch();
        openPrivacyAdvisor();
        CircularProgressBar diagram = screen().getView().findViewById(R.id.custom_diagram);
        // The colours are set after layout and must show on the next draw into a bitmap of the
        // view's own size.
        diagram.setColor(Color.BLUE);
        diagram.setBgColor(Color.GREEN);
        Bitmap drawn = Bitmap.createBitmap(diagram.getWidth(), diagram.getHeight(), Bitmap.Config.ARGB_8888);
        diagram.draw(new Canvas(drawn));
        // The arc starts at the top; the bottom shows only the track (1 high risk app of 5).
        int stroke = (int) (app.getResources().getDisplayMetrics().density * 6);
        // The stroke is converted from 6 dp to pixels, for example 12 px at density 2. The test
        // samples at the horizontal centre that many pixels in from the top edge and from the
        // bottom edge.
        assertEquals(Color.BLUE, drawn.getPixel(diagram.getWidth() / 2, stroke));
        assertEquals(Color.GREEN, drawn.getPixel(diagram.getWidth() / 2, diagram.getHeight() - stroke));
    }

    @Test
    public void aPermissionSectionHeaderOpensNothingOnceTheListReloads() {
        ActivityController<MainActivity> controller = TestSupport.launch();
        activity = controller.get();
        click(activity.findViewById(R.id.home_permissions_button), AppsPermissionMainFragment.class);
        TestSupport.waitFor(() -> !rows(R.id.permission_list, R.id.permission_list_name).isEmpty());
        // Leaving the app and coming back reloads the list into the rows already shown.
        controller.pause().stop().restart().start().resume();
        TestSupport.idle(500);
        RecyclerView list = screen().getView().findViewById(R.id.permission_list);
        assertEquals("Dangerous permissions", rows(R.id.permission_list, R.id.permission_list_name).get(0));
        // After the reload, tapping the header row in position 0 must open nothing. A null screen
        // class means the helper only idles.
        click(list.getChildAt(0).findViewById(R.id.permission_list_background), null);
        assertTrue(screen() instanceof AppsPermissionMainFragment);
    }

    // The rules the jobs rest on: the cache follows removals, reloads all it stored, and sorts
    // each section header first.

    @Test
    public void removedAppLeavesTheListsAfterAppsChangedReceiver() {
        launch();
        openPrivacyAdvisor();
        assertEquals("See all 5 installed apps", text(R.id.all_apps_button));
        // Back goes to Home without waiting for a given screen.
        back(null);
        // Only the package manager forgets Sideload here. The app's lists change once the receiver
        // below runs.
        shadowOf(app.getPackageManager()).deletePackage(SIDELOAD);
        // Robolectric registers manifest receivers by action alone, so one with a data scheme
        // never matches a package broadcast: it gets the intent as Android would hand it over.
        new AppsChangedReceiver().onReceive(app, new Intent(Intent.ACTION_PACKAGE_REMOVED,
                Uri.parse("package:" + SIDELOAD)));

        openPrivacyAdvisor();
        // With Sideload gone no app is high risk, and four apps are left.
        assertEquals("0 High\nRisk Apps", text(R.id.high_risk_button_text));
        assertEquals("See all 4 installed apps", text(R.id.all_apps_button));
        openAllApps();
        assertFalse(rows(R.id.apps_list, R.id.app_list_name).contains("Sideload"));
        back(PrivacyMainFragment.class);
        back(MainFragment.class);
        // Home's count is refreshed in the background, so the test waits for the new text.
        TestSupport.waitFor(() -> text(R.id.num_high_risk).equals("0 High Risk Apps"));
    }

    @Test
    public void theDatabaseGivesBackWhatTheScanFoundWithTheCameraAndMicFlags() {
        launch();
        // The first load scans the package manager and the second reads what the repository
        // stored. The two flags set between them must come back only for their own apps.
        List<AppInfo> scanned = load(false);
        CachingAppRepository.getInstance().setCameraEnabled(SOCIAL, true);
        CachingAppRepository.getInstance().setMicEnabled(SIDELOAD, true);
        List<AppInfo> stored = load(true);
        assertEquals(scanned.size(), stored.size());
        for (int i = 0; i < scanned.size(); i++) {
            AppInfo a = scanned.get(i), b = stored.get(i);
            // Comparing by index requires both loads to return the apps in the same order. Icons
            // are left out of describe and only checked for presence.
            assertEquals(describe(a), describe(b));
            assertNotNull(b.getIcon());
            assertEquals(SOCIAL.equals(b.getPackageName()), b.isCameraWhiteListed());
            assertEquals(SIDELOAD.equals(b.getPackageName()), b.isMicWhiteListed());
        }
    }

    @Test
    public void headersSortFirstInTheirSection() {
        AppGroup header = new AppGroup();
        // A group of type -1 with no name, the header here, must sort before named groups. Named
        // groups sort by name, so INTERNET comes before VIBRATE.
        header.setType(-1);
        AppGroup vibrate = new AppGroup();
        vibrate.setName("android.permission.VIBRATE");
        AppGroup internet = new AppGroup();
        internet.setName("android.permission.INTERNET");
        List<AppGroup> section = new ArrayList<>(Arrays.asList(vibrate, internet, header));
        Collections.sort(section);
        assertSame(header, section.get(0));
        assertSame(internet, section.get(1));
    }

    /**
     * The repository hands its list to the callback, possibly on a looper, so waitFor runs the
     * loopers until the first delivery arrives.
     */
    private List<AppInfo> load(boolean fromDatabase) {
        List<List<AppInfo>> result = new ArrayList<>();
        if (fromDatabase)
            CachingAppRepository.getInstance().loadApps(result::add);
        else
            PackageRepository.getInstance().loadApps(result::add);
        TestSupport.waitFor(() -> !result.isEmpty());
        return result.get(0);
    }

    /**
     * Joining the fields with | lets one assertEquals show the first field that differs.
     * Permissions are appended in their list order.
     */
    private static String describe(AppInfo a) {
        StringBuilder s = new StringBuilder(a.getPackageName() + "|" + a.getName() + "|" + a.getInstallerPackageName()
                + "|" + a.getSourceDir() + "|" + a.getScore() + "|" + a.getRiskLevel() + "|" + a.getAppType());
        for (AppGroup p : a.getPermissions())
            s.append("|").append(p.getName()).append(":").append(p.getProtectionLevel()).append(":").append(p.getDescription());
        return s.toString();
    }

    /** Starts the app and waits for Home's count, so the first scan is cached. */
    private void launch() {
        controller = TestSupport.launch();
        activity = controller.get();
        TextView count = activity.findViewById(R.id.num_high_risk);
        // The count text appears once the first scan has finished and been cached.
        TestSupport.waitFor(() -> count.getText().toString().contains("High Risk"));
    }

    private void openPrivacyAdvisor() {
        click(activity.findViewById(R.id.home_privacy_button), PrivacyMainFragment.class);
        // The counts load after the screen shows, so the test waits for the all-apps text.
        TestSupport.waitFor(() -> text(R.id.all_apps_button).startsWith("See all"));
    }

    private void openAllApps() {
        // All Apps has the same fragment class as a level list, so the title and rows are checked
        // instead of the class.
        click(screen().getView().findViewById(R.id.all_apps_button), null);
        TestSupport.waitFor(() -> text(R.id.page_title).equals("All Apps")
                && !rows(R.id.apps_list, R.id.app_list_name).isEmpty());
    }

    private void openDetails(String name) {
        RecyclerView list = screen().getView().findViewById(R.id.apps_list);
        // indexOf gives -1 for a name that isn't shown, and getChildAt(-1) then returns null.
        int row = rows(R.id.apps_list, R.id.app_list_name).indexOf(name);
        click(list.getChildAt(row).findViewById(R.id.button_app), PrivacyDetailsListFragment.class);
        TestSupport.waitFor(() -> text(R.id.details_app_name).equals(name));
    }

    private void click(View view, Class<?> opens) {
        view.performClick();
        TestSupport.idle(500);
        // The test also waits for the view, since text and rows read through getView.
        if (opens != null)
            TestSupport.waitFor(() -> opens.isInstance(screen()) && screen().getView() != null);
    }

    private void back(Class<?> to) {
        activity.onBackPressed();
        TestSupport.idle(500);
        if (to != null)
            TestSupport.waitFor(() -> to.isInstance(screen()));
    }

    private BaseFragment screen() {
        return activity.getCurrentFragment();
    }

    private String text(int id) {
        return ((TextView) screen().getView().findViewById(id)).getText().toString();
    }

    private List<String> rows(int listId, int textId) {
        RecyclerView list = screen().getView().findViewById(listId);
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++)
            texts.add(((TextView) list.getChildAt(i).findViewById(textId)).getText().toString().trim());
        return texts;
    }

    private static List<String> without(List<String> names, String name) {
        List<String> rest = new ArrayList<>(names);
        // remove takes out only the first match, and a missing name leaves the copy unchanged.
        rest.remove(name);
        return rest;
    }
}
