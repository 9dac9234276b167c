/*
 * Stand-in for Firebase JobDispatcher's JobService, which no registry serves. The alarm set by
 * FirebaseJobDispatcher starts the service; each start runs onStartJob. When the job is finished
 * (onStartJob returns false, or jobFinished is called) a recurring job, or one asking for it, is
 * scheduled again at the start of its window unless it was cancelled meanwhile, and the service
 * stops.
 */
package com.firebase.jobdispatcher;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public abstract class JobService extends Service {

    public abstract boolean onStartJob(JobParameters job);

    public abstract boolean onStopJob(JobParameters job);

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        JobParameters params = new JobParameters(intent);
        if (!onStartJob(params)) {
            jobFinished(params, false);
        }
        return START_NOT_STICKY;
    }

    public final void jobFinished(JobParameters job, boolean needsReschedule) {
        if (needsReschedule || job.intent.getBooleanExtra(FirebaseJobDispatcher.EXTRA_RECURRING, false)) {
            FirebaseJobDispatcher.reschedule(this, job.intent);
        }
        stopSelf();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
