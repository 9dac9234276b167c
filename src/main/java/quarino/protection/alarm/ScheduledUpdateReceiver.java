/*
 * Runs a signature-database update when its broadcast arrives and re-arms itself according to the
 * automatic_update preference. Values 1 to 5 choose a delay of 3, 6, 12, 24 or 48 hours, and 0
 * cancels the alarm instead. The update is posted through ViewUtils.uiThread, and when ScanEngine
 * reports that it has finished, the database is reloaded whatever the result.
 */
package quarino.protection.alarm;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.util.Log;

import quarino.protection.utilities.ViewUtils;
import quarino.signature.ProtectionEngineListener;
import quarino.signature.ScanEngine;

public class ScheduledUpdateReceiver extends BroadcastReceiver {

    private static final String TAG = ScheduledUpdateReceiver.class.getSimpleName();

    @Override
    public void onReceive(Context context, Intent intent) {
        Log.e(TAG, "onReceive: update_database");
        SharedPreferences preferences = context.getSharedPreferences("state_shared_preferences", Context.MODE_PRIVATE);
        int automaticUpdate = preferences.getInt("automatic_update", 0);
        // Values outside 0..5 leave this at 0, so the alarm below is set for the current time.
        long millisToUpdate = 0;
        switch (automaticUpdate) {
            // 3 hours
            case 1:
                millisToUpdate = AlarmManager.INTERVAL_HOUR * 3;
                break;
            //6 hours
            case 2:
                millisToUpdate = AlarmManager.INTERVAL_HOUR * 6;
                break;
            //12 hours
            case 3:
                millisToUpdate = AlarmManager.INTERVAL_HOUR * 12;
                break;
            //24 hours
            case 4:
                millisToUpdate = AlarmManager.INTERVAL_DAY;
                break;
            //48 hours
            case 5:
                millisToUpdate = AlarmManager.INTERVAL_DAY * 2;
                break;
        }

        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        Intent receiverIntent = new Intent(context, ScheduledUpdateReceiver.class);
        // Request code 32145 with FLAG_UPDATE_CURRENT gives an equal PendingIntent on every call,
        // so setExact replaces the earlier alarm and cancel finds it.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 32145, receiverIntent, PendingIntent.FLAG_UPDATE_CURRENT);

        if (automaticUpdate != 0) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                // Example: setting 2 received at 10:00 schedules the next run for 16:00. Below
                // KitKat no alarm is set.
                alarmManager.setExact(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + millisToUpdate, pendingIntent);
            }
        } else {
            // Cancelling stops the chain of alarms, but the update below still runs this one time.
            alarmManager.cancel(pendingIntent);
        }

        // The update is handed to ViewUtils.uiThread instead of running inside onReceive, and it
        // goes ahead for every value of the setting.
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
                        ScanEngine.getInstance().reloadDatabase();
                    }
                });
            }
        });
    }
}
