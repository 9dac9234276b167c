package quarino.protection.alarm;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import quarino.protection.MainActivity;
import quarino.protection.R;

/**
 * Posts a trial-expired notification that opens MainActivity when tapped.
 */
public class TrialExpiredAlarmReceiver extends BroadcastReceiver {

    private static String TAG = TrialExpiredAlarmReceiver.class.getSimpleName();
    private static final String CHANNEL_ID = "trial";
    @Override
    public void onReceive(Context context, Intent intent) {
        Log.e(TAG, "onReceive: ");
        String msg_for_me = context.getString(R.string.trial_version_expired_message);
        Intent intent_to_go = new Intent(context,MainActivity.class);
        PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, intent_to_go, PendingIntent.FLAG_IMMUTABLE);
        // setAutoCancel removes the notification once it is tapped.
        Notification myNotication = new NotificationCompat.Builder(context, CHANNEL_ID)
                .setContentTitle(context.getString(R.string.app_name_short))
                .setTicker(context.getString(R.string.app_name_short))
                .setContentText(msg_for_me)
                .setSmallIcon(R.mipmap.ic_launcher)
                .setPriority(Notification.PRIORITY_MAX)
                .setContentIntent(pendingIntent)
                .setAutoCancel(true)
                .build();

        NotificationManager notificationManger = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // From Android 8 a notification shows only in a channel.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            notificationManger.createNotificationChannel(new NotificationChannel(CHANNEL_ID,
                    context.getString(R.string.app_name_short), NotificationManager.IMPORTANCE_HIGH));
        }
        // The fixed id 0 means a repeat delivery replaces the earlier notification instead of
        // stacking.
        notificationManger.notify(0, myNotication);
    }
}
