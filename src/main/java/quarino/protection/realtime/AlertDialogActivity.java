/*
 * Shows a threat alert for one stored report: the report id from the launch intent goes to a
 * ThreatReporter, whose load callback supplies the threat shown in a ThreatDialog. Calls run in
 * order: onCreate starts the load, onThreatsLoaded stores the threat and opens the dialog,
 * onThreatAction changes that threat's status, and dismissal resolves it through the reporter and
 * finishes the activity. The threat field is set only by the load callback, so the dialog and
 * action handlers rely on it having run first.
 */
package quarino.protection.realtime;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Bundle;

import quarino.protection.apps.Threat;
import quarino.protection.dialogs.ThreatDialog;
import quarino.protection.ignored.ThreatRepositoryImpl;

import java.util.List;

public class AlertDialogActivity extends Activity implements ThreatDialog.ThreatActionListener, ThreatCallbacks.ThreatListener {

    private ThreatReporter reporter;
    private Threat threat;
    private long reportId;
    private boolean dialogShown = false;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        reporter = new ThreatReporter(this, new ThreatRepositoryImpl(this));
        // A missing extra gives -1, which is passed to checkReport unchanged.
        reportId = getIntent().getLongExtra("report_id", -1);
        reporter.checkReport(reportId);
    }

    public void showThreatDialog() {
        ThreatDialog threatDialog = new ThreatDialog(this, this, getIntent().getStringExtra("threat_data"), threat);
        threatDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                // The threat passed here carries whatever status onThreatAction last set, so the
                // user's choice reaches the repository through this call.
                reporter.dismissThreat(threat);
                dialog.cancel();
                AlertDialogActivity.this.finish();
            }
        });
        threatDialog.show();
    }


    @Override
    public void onThreatAction(int action) {
        // Action 2 sets status 1 if it is already 1 or 2, otherwise 2; any other action sets 0.
        // For example, status 0 with action 2 becomes 2, and status 2 with action 2 becomes 1.
        if (action == 2) {
            if (threat.getStatus() != 1 && threat.getStatus() != 2)
                threat.setStatus(2);
            else
                threat.setStatus(1);
        } else
            threat.setStatus(0);
    }

    @Override
    public void onLoadStarted() {

    }

    @Override
    public void onLoadFinished() {

    }

    @Override
    public void onThreatsLoaded(List<Threat> items) {
        // Only the first item is shown; with an empty list get(0) throws
        // IndexOutOfBoundsException.
        this.threat = items.get(0);
        showThreatDialog();
    }
}
