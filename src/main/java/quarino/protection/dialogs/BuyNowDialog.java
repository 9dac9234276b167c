/*
 * Shows a borderless purchase prompt whose year option reports a buy request to the caller through
 * BuyNowListener and then closes. While the dialog is open the AdSettings trial flag is held
 * false, and the dismiss listener restores it to true on any dismissal.
 */
package quarino.protection.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.WindowManager.LayoutParams;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import quarino.protection.AdSettings;
import quarino.protection.R;

public class BuyNowDialog extends Dialog {

    /**
     * Callback for the year option; it runs before dismissal, so the trial flag is still false
     * when it fires.
     */
    public interface BuyNowListener {
        void onBuyClicked();
    }

    /**
     * Must be non-null when the year option is tapped, since the click handler calls it without a
     * check.
     */
    private final BuyNowListener listener;
    private final Context context;

    private FrameLayout clickableFrame;
    private TextView titleView;
    private TextView yearPriceView;
    private ImageView closeButton;
    private TextView yearButton;

    public BuyNowDialog(Context context, BuyNowListener listener) {
        super(context);
        this.listener = listener;
        this.context = context;
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_buy_now);
        configureWindow();
        bindViews();
        AdSettings.FeatureFlags.trialEnabled = false;
        setOnDismissListener(new OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                AdSettings.FeatureFlags.trialEnabled = true;
            }
        });
    }

    private void configureWindow() {
        LayoutParams params = new LayoutParams();
        Window windowInstance = getWindow();
        windowInstance.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        params.copyFrom(windowInstance.getAttributes());
        params.width = LayoutParams.WRAP_CONTENT;
        params.height = LayoutParams.WRAP_CONTENT;
        // A transparent window background lets the layout's own shape show instead of the default
        // dialog frame, and WRAP_CONTENT on both sides sizes the window to that layout.
        windowInstance.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        windowInstance.setAttributes(params);
    }

    private void bindViews() {
        clickableFrame = (FrameLayout)findViewById(R.id.clickable_frame);
        titleView = (TextView)findViewById(R.id.title);
        yearPriceView = (TextView)findViewById(R.id.year_price);
        closeButton = (ImageView) findViewById(R.id.close_button);
        yearButton = (TextView) findViewById(R.id.year);

        // Tapping the outer frame closes without calling the listener, so this way out does not
        // count as a buy.
        clickableFrame.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                BuyNowDialog.this.dismiss();
            }
        });

        yearButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                listener.onBuyClicked();
                BuyNowDialog.this.dismiss();
            }
        });

    }
}
