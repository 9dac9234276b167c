/*
 * Shows a detection alert for one scanned file and reports the user's choice to the caller as an
 * int action code, 2 for delete and 0 for ignore, before closing. The constructor copies the
 * message from the Threat and takes the file name as detail, then binds the views. Touches and the
 * back key are swallowed, so only the two buttons close the dialog.
 */
package quarino.protection.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.WindowManager.LayoutParams;
import android.widget.TextView;

import quarino.protection.R;
import quarino.protection.apps.Threat;

public class ThreatDialog extends Dialog {


    public interface ThreatActionListener {
        void onThreatAction(int action);
    }

    private final ThreatActionListener listener;
    private final Context context;
    private final String title;
    private final String message;
    private final String detail;

    private TextView buttonDelete;
    private TextView buttonIgnore;
    private TextView threatTitle;
    private TextView threatSecondLine;
    private TextView threatMessage;
    private final Threat threatInfo;

    /**
     * The threat must be non-null because its getters run at once; scannedFileName may be null,
     * which yields an empty second line.
     */
    public ThreatDialog(Context context, ThreatActionListener listener, String scannedFileName, Threat threat) {
        super(context);
        this.listener = listener;
        this.context = context;
        title = threat.getTitle();
        message = threat.getMessage();

        this.threatInfo = threat;

        this.detail = scannedFileName;
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_active_protection);
        configureWindow();
        bindViews();
    }

    private void configureWindow() {
        LayoutParams params = new LayoutParams();
        Window windowInstance = getWindow();
        windowInstance.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        params.copyFrom(windowInstance.getAttributes());
        params.width = LayoutParams.WRAP_CONTENT;
        params.height = LayoutParams.WRAP_CONTENT;
        windowInstance.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        windowInstance.setAttributes(params);
    }

    private void bindViews() {
        buttonDelete = (TextView) findViewById(R.id.button_delete);
        buttonIgnore = (TextView) findViewById(R.id.button_ignore);
        threatSecondLine = (TextView) findViewById(R.id.threat_second_line);
        threatTitle = (TextView) findViewById(R.id.threat_title);
        threatMessage = (TextView) findViewById(R.id.threat_message);

        String secondLine = "";
        if (detail != null) {
            int maxCount = 50;
            // Longer names keep only their last 50 characters, the end that holds the file name;
            // an 80-character path shows characters 30 through 79.
            if (detail.length() > maxCount) {
                secondLine = detail.substring(detail.length() - maxCount);
            }
            else {
                secondLine = detail;
            }
        }

        String messageText = message;

        // A Threat with no message shows an empty body rather than passing null to setText.
        if (message == null) {
            messageText = "";
        }

        threatSecondLine.setText(secondLine);
        threatTitle.setText(R.string.threat_detected_apdialog);
        threatMessage.setText(messageText);

        // The listener runs before dismiss, so the caller handles the action while the dialog is
        // still showing.
        buttonDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // action code for delete
                listener.onThreatAction(2);
                dismiss();
            }
        });

        buttonIgnore.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // action code for ignore
                listener.onThreatAction(0);
                dismiss();
            }
        });
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Returning true consumes every touch reaching the dialog itself, which skips Dialog's
        // default handling that can cancel on an outside tap.
        return true;
    }

    /**
     * Left empty so the back key does not cancel the dialog.
     */
    @Override
    public void onBackPressed() {
    }
}
