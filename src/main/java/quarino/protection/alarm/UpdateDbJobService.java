/*
 * Runs the signature-database update as a dispatcher job. onStartJob only posts the work and
 * returns at once, and the listener's completion callback ends the job and then loads the database
 * into the engine. onStopJob handles the case where the dispatcher stops the job early.
 */
package quarino.protection.alarm;

import android.util.Log;

import quarino.protection.PSApplication;
import quarino.protection.utilities.ViewUtils;
import quarino.signature.ProtectionEngineListener;
import quarino.signature.ScanEngine;

import com.firebase.jobdispatcher.JobParameters;
import com.firebase.jobdispatcher.JobService;

public class UpdateDbJobService extends JobService {

    private static final String TAG = UpdateDbJobService.class.getSimpleName();

    @Override
    public boolean onStartJob(final JobParameters params) {

        ViewUtils.uiThread.post(new Runnable() {
            @Override
            public void run() {
                ScanEngine.getInstance().updateDatabase(new ProtectionEngineListener() {
                    @Override
                    public void onProgress(String message, int current, int total) {

                    }

                    @Override
                    public void onCompleted(Exception result) {
                        Log.i(TAG, "onCompleted: ");
                        // Only a failed update asks the dispatcher to run the job again.
                        UpdateDbJobService.this.jobFinished(params, result != null);
                        // The database is loaded after jobFinished, whether or not the update
                        // failed.
                        ScanEngine.getInstance().loadDatabase(PSApplication.getAppContext());
                    }
                });
            }
        });

        // The update goes on in the background and ends the job with jobFinished.
        return true;
    }

    @Override
    public boolean onStopJob(final JobParameters params) {
        Log.e(TAG, "onStopJob: called");
        // Returning true asks the dispatcher to reschedule the job when it is stopped before
        // jobFinished is called.
        return true;
    }
}
