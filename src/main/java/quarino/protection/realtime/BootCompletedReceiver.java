/*
 * Runs on a broadcast. It restarts AppInstalledService in foreground mode unless the
 * active_protection preference is false. It also schedules an exact wakeup alarm to AlarmReceiver
 * at the next occurrence of the stored hour, minute and AM/PM time, and records that an alarm was
 * set. Finally it asks StateRepository to schedule update alarms from the automatic_update
 * setting.
 */
package quarino.protection.realtime;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;

import quarino.protection.PSApplication;
import quarino.protection.alarm.AlarmReceiver;
import quarino.protection.ignored.StateRepository;

import java.util.Calendar;

public class BootCompletedReceiver extends BroadcastReceiver {

    private static final String TAG = BootCompletedReceiver.class.getSimpleName();
    /**
     * One day in milliseconds, added at most once to push an alarm time that has already passed to
     * the next day.
     */
    public static long ONE_DAY_MILLIS = AlarmManager.INTERVAL_DAY;

    @Override
    public void onReceive(Context context, Intent intent) {
        SharedPreferences stateSharedPreferences = PSApplication.getInstance().getSharedPreferences("state_shared_preferences",
                Context.MODE_PRIVATE);
        if (stateSharedPreferences.getBoolean("active_protection", true)) {
            Intent serviceIntent = new Intent(context, AppInstalledService.class);
            serviceIntent.setAction("privacy.shield.action.startforeground");
            context.startService(serviceIntent);
        }

        Calendar cal = Calendar.getInstance();
        // Calendar.HOUR is the 12-hour field (0 to 11) and AM_PM picks the half of the day, so
        // hours 7, minutes 30 and period 1 give 19:30:00 today; milliseconds keep their current
        // value.
        cal.set(Calendar.HOUR, stateSharedPreferences.getInt("hours", 0));
        cal.set(Calendar.MINUTE, stateSharedPreferences.getInt("minutes", 0));
        cal.set(Calendar.SECOND, 0);
        cal.set(Calendar.AM_PM, stateSharedPreferences.getInt("period", 0));
        Long alarmTimeMillis = cal.getTimeInMillis();
        Long nowMillis = Calendar.getInstance().getTimeInMillis();
        long delayMillis = alarmTimeMillis - nowMillis;

        // A time not after now moves to tomorrow: at 20:00 a stored 19:30 gives a negative delay,
        // so one day is added and the alarm fires at 19:30 the next day.
        if (delayMillis <= 0) {
            delayMillis += ONE_DAY_MILLIS;
        }

        SharedPreferences.Editor editor = stateSharedPreferences.edit();
        editor.putBoolean("new_alarm_scheduled", true);
        // commit writes synchronously, so the flag is stored before the alarm is set.
        editor.commit();

        // The same PendingIntent as AlarmReceiver sets for the next day, so it replaces a pending
        // one.
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 12345, new Intent(context, AlarmReceiver.class), PendingIntent.FLAG_UPDATE_CURRENT);
        // On API 23 and later setExactAndAllowWhileIdle lets the alarm fire while the device is in
        // Doze.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            alarmManager.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, nowMillis + delayMillis, pendingIntent);
        } else {
            alarmManager.setExact(AlarmManager.RTC_WAKEUP, nowMillis + delayMillis, pendingIntent);
        }

        // The stored automatic_update value, 0 when unset, is passed unchanged to StateRepository.
        StateRepository.getInstance().scheduleUpdateAlarms(stateSharedPreferences.getInt("automatic_update", 0));

    }
}
