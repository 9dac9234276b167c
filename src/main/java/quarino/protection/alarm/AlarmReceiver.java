/*
 * Handles a wake-up broadcast: it reads the configured alarm time from shared preferences, re-arms
 * the next exact alarm back to this receiver, and decides whether this delivery counts as a
 * current firing. The alarm time is today's date with the stored hours, minutes and AM/PM period,
 * and the next alarm is set one INTERVAL_MILLIS after that time, or after now if that moment has
 * already passed. The new_alarm_scheduled flag marks the first delivery after an alarm is set, and
 * it is cleared at the end.
 */
package quarino.protection.alarm;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.support.v4.content.WakefulBroadcastReceiver;
import android.util.Log;

import java.util.Calendar;

public class AlarmReceiver extends WakefulBroadcastReceiver {
    private static final String TAG = AlarmReceiver.class.getSimpleName();

    /**
     * Public and mutable, with a default of one day. Example: alarm at 07:00 today and now 09:00;
     * 07:00 plus one day is still in the future, so the next alarm is tomorrow at 07:00.
     */
    public static long INTERVAL_MILLIS = AlarmManager.INTERVAL_DAY;

    private boolean alarmFiring;

    @Override
    public void onReceive(Context context, Intent intent) {
        Log.e(TAG, "onReceive");

        SharedPreferences preferences = context.getSharedPreferences("state_shared_preferences", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor;

        boolean isNewAlarmScheduled = preferences.getBoolean("new_alarm_scheduled", false);

        Calendar calendar = Calendar.getInstance();
        int currentDay = calendar.get(Calendar.DAY_OF_WEEK);

        long currentMillis = calendar.getTimeInMillis();

        Calendar alarmTime = Calendar.getInstance();
        int hour = preferences.getInt("hours", 0);
        int minute = preferences.getInt("minutes", 0);
        int period = preferences.getInt("period", 0);

        // HOUR is the 12-hour field, so hours is expected in 0..11, and AM_PM takes period 0 for
        // AM or 1 for PM. Example: hours 7 with period 1 gives 19:00 today.
        alarmTime.set(Calendar.HOUR, hour);
        alarmTime.set(Calendar.MINUTE, minute);
        alarmTime.set(Calendar.SECOND, 0);
        alarmTime.set(Calendar.AM_PM, period);
        long alarmTimeMillis = alarmTime.getTimeInMillis();

        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        Intent receiverIntent = new Intent(context, AlarmReceiver.class);
        // Request code 12345 with FLAG_UPDATE_CURRENT yields the same PendingIntent on every call,
        // so each new alarm replaces the earlier one for this receiver instead of adding to it.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 12345, receiverIntent, PendingIntent.FLAG_UPDATE_CURRENT);

        long futureInMillis;
        // alarmTime always falls on today's date, so with the one-day interval this branch always
        // applies; the fallback to now is taken only if INTERVAL_MILLIS is set shorter.
        if (alarmTimeMillis + INTERVAL_MILLIS > currentMillis) {
            futureInMillis = alarmTimeMillis + INTERVAL_MILLIS;
        } else {
            futureInMillis = currentMillis + INTERVAL_MILLIS;
        }

        // Below KitKat neither call runs, so no next alarm is set.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            alarmManager.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, futureInMillis, pendingIntent);
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            alarmManager.setExact(AlarmManager.RTC_WAKEUP, futureInMillis, pendingIntent);
        }

        // more than five minutes past the scheduled time counts as a past alarm
        if (currentMillis - alarmTimeMillis > 300000 && isNewAlarmScheduled) {
            // Example: with an alarm at 07:00 and the flag set, a delivery at 07:10 is 600000 ms
            // late, which exceeds 300000, so it is treated as past.
            Log.e(TAG, "onReceive: past alarm, not firing");
            alarmFiring = false;
        } else {
            Log.e(TAG, "onReceive: present alarm, firing!");
            alarmFiring = true;
        }


        switch (currentDay) {
            case Calendar.SUNDAY:
                if (preferences.getBoolean("sunday", false)) {

                }
                break;
            case Calendar.MONDAY:
                if (preferences.getBoolean("monday", true)) {

                }
                break;
            case Calendar.TUESDAY:
                if (preferences.getBoolean("tuesday", false)) {

                }
                break;
            case Calendar.WEDNESDAY:
                if (preferences.getBoolean("wednesday", false)) {

                }
                break;
            case Calendar.THURSDAY:
                if (preferences.getBoolean("thursday", false)) {

                }
                break;
            case Calendar.FRIDAY:
                if (preferences.getBoolean("friday", true)) {

                }
                break;
            case Calendar.SATURDAY:
                if (preferences.getBoolean("saturday", false)) {

                }
                break;
        }

        // Once the flag is cleared, later deliveries can no longer take the past-alarm branch.
        // commit writes synchronously, so the flag is stored before onReceive returns.
        if (isNewAlarmScheduled) {
            preferences = context.getSharedPreferences("state_shared_preferences", Context.MODE_PRIVATE);
            editor = preferences.edit();
            editor.putBoolean("new_alarm_scheduled", false);
            editor.commit();
        }
    }
}
