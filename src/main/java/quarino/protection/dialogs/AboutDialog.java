/*
 * Shows an about screen with the app version, a licence status label, description text and a
 * clickable privacy policy line. The constructor sizes the window against the host display and
 * fills the views. It also clears the AdSettings ads flag for as long as the dialog is up, and the
 * dismiss listener sets it back to true. Tapping the outer frame dismisses the dialog.
 */
package quarino.protection.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.drawable.ColorDrawable;
import android.text.method.LinkMovementMethod;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.WindowManager.LayoutParams;
import android.widget.LinearLayout;
import android.widget.TextView;

import quarino.protection.AdSettings;
import quarino.protection.MainActivity;
import quarino.protection.R;
import quarino.protection.apps.ScanStatus;

public class AboutDialog extends Dialog {

    private static final String tag = AboutDialog.class.getSimpleName();

    /**
     * Kept for the cast to MainActivity in configureWindow, so the dialog must be built with that
     * activity as its context or the cast throws ClassCastException.
     */
    private final Context context;

    public AboutDialog(Context context) {
        super(context);
        this.context = context;
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_about);
        configureWindow();
        populateViews();
        // Cleared after setup and restored only by the dismiss listener below, so code reading the
        // flag sees false while the dialog is showing.
        AdSettings.FeatureFlags.adsEnabled = false;
        setOnDismissListener(new OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                AdSettings.FeatureFlags.adsEnabled = true;
            }
        });
    }

    private void configureWindow() {
        DisplayMetrics metrics = new DisplayMetrics();
        ((MainActivity) context).getWindowManager().getDefaultDisplay().getMetrics(metrics);
        int heightPixels = metrics.heightPixels;
        int widthPixels = metrics.widthPixels;
        LayoutParams params = new LayoutParams();
        Window windowInstance = getWindow();
        windowInstance.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        windowInstance.setBackgroundDrawable(new ColorDrawable(getContext().getResources().getColor(R.color.colorAccent)));
        params.copyFrom(windowInstance.getAttributes());
        // Width is the display width minus 40 raw pixels, not dp, leaving 20 px per side; a 1080
        // px wide screen gives a 1040 px dialog, while height follows the content.
        params.width = widthPixels - 40;
        params.height = LayoutParams.WRAP_CONTENT;
        windowInstance.setAttributes(params);
    }

    private void populateViews() {
        LinearLayout frame = (LinearLayout) findViewById(R.id.frame);
        TextView version = (TextView)findViewById(R.id.version);
        TextView description = (TextView) findViewById(R.id.description);
        TextView rightsReserved = (TextView) findViewById(R.id.rights_reserved);
        TextView privacyPolicy = (TextView) findViewById(R.id.privacy_policy);

        frame.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        // Stays empty if the package lookup fails, so the version line then shows only the label
        // and status.
        String versionName = "";
        try {
            versionName = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        SharedPreferences mainSharedPreferences = context.getSharedPreferences(
                "state_shared_preferences",
                Context.MODE_PRIVATE);
        // When the key has never been stored, the default makes the label read as expired.
        int currentActiveOption = mainSharedPreferences.getInt("current_active_option", ScanStatus.TRIAL_EXPIRED);
        Log.e(tag, "setTrialPeriodWarning: " + currentActiveOption);

        String status = "";

        // Both pro states map to the same label; any value outside the four known constants leaves
        // status empty and the line ends in a trailing space.
        if(currentActiveOption == ScanStatus.TRIAL_ACTIVE) {
            status = context.getString(R.string.trial);
        } else if ((currentActiveOption == ScanStatus.PRO_SUBSCRIBED)) {
            status = context.getString(R.string.pro);
        } else if(currentActiveOption == ScanStatus.PRO_PURCHASED) {
            status = context.getString(R.string.pro);
        } else if(currentActiveOption == ScanStatus.TRIAL_EXPIRED) {
            status = context.getString(R.string.trial_expired_status);
        }

        version.setText(getContext().getResources().getString(R.string.version) + versionName + " " + status);
        description.setText(R.string.app_desription);
        rightsReserved.setText(R.string.all_rights_reserved);
        privacyPolicy.setText(R.string.privacy_policy);
        // LinkMovementMethod lets links in the policy text respond to taps; without it they would
        // render but not open.
        privacyPolicy.setMovementMethod(LinkMovementMethod.getInstance());
    }
}
