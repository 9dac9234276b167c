/*
 * Posts a notification saying the trial has expired each time its broadcast arrives; tapping the
 * notification opens MainActivity and dismisses it. The notification always uses id 0, so each
 * delivery replaces the previous notification instead of adding another.
 */
package quarino.protection.alarm;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import quarino.protection.MainActivity;
import quarino.protection.R;

public class TrialExpiredAlarmReceiver extends BroadcastReceiver {

    private static String TAG = TrialExpiredAlarmReceiver.class.getSimpleName();
    @Override
    public void onReceive(Context context, Intent intent) {
        Log.e(TAG, "onReceive: ");
        String msg_for_me = context.getString(R.string.trial_version_expired_message);
        Intent intent_to_go = new Intent(context,MainActivity.class);
        // Request code 0 with no flags means repeated deliveries get back the same PendingIntent
        // to MainActivity.
        PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, intent_to_go, 0);
        Notification myNotication = new NotificationCompat.Builder(context)
                .setContentTitle(context.getString(R.string.app_name_short))
                .setTicker(context.getString(R.string.app_name_short))
                .setContentText(msg_for_me)
                .setSmallIcon(R.mipmap.ic_launcher)
                .setPriority(Notification.PRIORITY_MAX)
                .setContentIntent(pendingIntent)
                .setAutoCancel(true)
                .build();

        NotificationManager notificationManger = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManger.notify(0, myNotication);
    }
}
