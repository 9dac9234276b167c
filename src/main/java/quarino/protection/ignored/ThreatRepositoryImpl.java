/*
 * Reads and updates threats in ReportsDatabase, opening a new database helper for each request.
 * Every request is posted to ViewUtils.uiThread, and load and resolve results are handed back
 * through ViewUtils.postToUiThread. Resolving runs the threat's own resolve step. Once that
 * succeeds, the threat's action is stored and the matching count in its report is increased.
 */
package quarino.protection.ignored;

import android.content.Context;
import android.util.Log;
import android.widget.Toast;

import quarino.protection.PSApplication;
import quarino.protection.R;
import quarino.protection.apps.ScanResult;
import quarino.protection.apps.Threat;
import quarino.protection.database.ReportsDatabase;
import quarino.protection.utilities.ViewUtils;

import java.util.List;

public class ThreatRepositoryImpl implements ThreatRepository {

    private static final String TAG = ThreatRepositoryImpl.class.getSimpleName();

    private final Context context;

    public ThreatRepositoryImpl(Context context) {
        this.context = context;
    }

    @Override
    public void loadItems(final long reportId, final ItemsCallback callback) {

        ViewUtils.uiThread.post(new Runnable() {
            @Override
            public void run() {
                final List<Threat> threats = new ReportsDatabase(PSApplication.getAppContext()).findThreats(reportId);
                ViewUtils.postToUiThread(new Runnable() {
                    @Override
                    public void run() {
                        callback.onItems(threats);
                    }
                });
            }
        });
    }

    @Override
    public void resolveItem(final Threat threat, final ResolveCallback callback) {

        ViewUtils.uiThread.post(new Runnable() {
            @Override
            public void run() {

                // Action 5 skips resolving entirely, but the callback below still reports the
                // action.
                if(threat.getAction() != 5) {

                    final ReportsDatabase reportsDatabase = new ReportsDatabase(PSApplication.getAppContext());

                    // The callback below is posted without waiting for this listener. If resolve
                    // finishes later, the caller may see the action before the database update or
                    // the failure toast.
                    threat.resolve(context, new Threat.ResolveListener() {
                                @Override
                                public void onThreatResolved(boolean resolved) {
                                    Log.e(TAG, "onThreatResolved: item " + resolved);

                                    if (resolved) {
                                        // Stores the threat's current action first, then updates
                                        // the report counts from the report as read at that
                                        // moment.
                                        reportsDatabase.updateThreatAction(threat.getId(), threat.getAction());
                                        applyResolution(reportsDatabase, threat);
                                    } else {
                                        // On failure nothing is written to the database, and the
                                        // caller still receives the action below.
                                        Toast.makeText(context, R.string.unable_to_resolve_some_items, Toast.LENGTH_SHORT).show();
                                    }
                                }
                            });
                }

                ViewUtils.postToUiThread(new Runnable() {
                    @Override
                    public void run() {
                        callback.onResolved(threat.getAction());
                    }
                });

            }


        });
    }

    /**
     * Action 1 adds one to the deleted count and action 0 adds one to the ignored count, in
     * both cases passing the new value as newCount. Example: 2 deleted before gives 3.
     * Other actions leave the report unchanged.
     */
    private void applyResolution(ReportsDatabase reportsDatabase, Threat threat) {

        ScanResult scanResult = reportsDatabase.findReport(threat.getReportId());
        int newCount = 0;
        if(threat.getAction() == 1) {

            newCount = scanResult.getThreatsDeleted() + 1;
        } else if(threat.getAction() == 0) {

            newCount = scanResult.getThreatsIgnored() + 1;
        }

        // The action is passed along with newCount, so updateReportCounts decides which of the
        // report's counts to set.
        if(newCount > 0) {

            reportsDatabase.updateReportCounts(threat.getReportId(), newCount, threat.getAction());
        }
    }

    /**
     * Nothing is called back, so callers cannot tell when the pending threats have been reset.
     */
    @Override
    public void clearAll() {
        ViewUtils.uiThread.post(new Runnable() {
            @Override
            public void run() {
                new ReportsDatabase(PSApplication.getAppContext()).resetPendingThreats();
            }
        });
    }
}
