/*
 * Stand-in for Firebase JobDispatcher, which no registry serves. A job is an AlarmManager alarm
 * that starts its JobService at the start of its execution window; one job is kept per tag (the
 * tag's service is remembered in the "jobdispatcher" preferences), so scheduling a tag again
 * replaces its alarm and cancel removes it.
 */
package com.firebase.jobdispatcher;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;

public class FirebaseJobDispatcher {

    static final String EXTRA_TAG = "jobdispatcher.tag";
    static final String EXTRA_RECURRING = "jobdispatcher.recurring";
    private static final String EXTRA_WINDOW_START = "jobdispatcher.window_start";

    private final Context context;

    public FirebaseJobDispatcher(GooglePlayDriver driver) {
        context = driver.context;
    }

    public Job.Builder newJobBuilder() {
        return new Job.Builder();
    }

    public void schedule(Job job) {
        if (!job.replaceCurrent && jobs(context).contains(job.tag)) {
            return;
        }
        jobs(context).edit().putString(job.tag, job.service.getName()).commit();
        Intent intent = jobIntent(context, job.tag, job.service.getName())
                .putExtra(EXTRA_RECURRING, job.recurring)
                .putExtra(EXTRA_WINDOW_START, job.trigger.windowStart);
        reschedule(context, intent);
    }

    public void cancel(String tag) {
        String service = jobs(context).getString(tag, null);
        if (service != null) {
            PendingIntent pending = pendingIntent(context, jobIntent(context, tag, service));
            ((AlarmManager) context.getSystemService(Context.ALARM_SERVICE)).cancel(pending);
            pending.cancel();
            jobs(context).edit().remove(tag).commit();
        }
    }

    /** Sets the job's alarm for the start of its window from now, if the job is still scheduled. */
    static void reschedule(Context context, Intent intent) {
        if (!jobs(context).contains(intent.getStringExtra(EXTRA_TAG))) {
            return;
        }
        long start = System.currentTimeMillis() + intent.getIntExtra(EXTRA_WINDOW_START, 0) * 1000L;
        ((AlarmManager) context.getSystemService(Context.ALARM_SERVICE))
                .set(AlarmManager.RTC_WAKEUP, start, pendingIntent(context, intent));
    }

    private static SharedPreferences jobs(Context context) {
        return context.getSharedPreferences("jobdispatcher", Context.MODE_PRIVATE);
    }

    /** Intents of one tag are equal for PendingIntent whatever their extras: same class and data. */
    private static Intent jobIntent(Context context, String tag, String service) {
        return new Intent().setComponent(new ComponentName(context, service))
                .setData(Uri.fromParts("job", tag, null))
                .putExtra(EXTRA_TAG, tag);
    }

    private static PendingIntent pendingIntent(Context context, Intent intent) {
        return PendingIntent.getService(context, 0, intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
    }
}
