/*
 * Logs the package name from a broadcast's data URI and asks CameraMicBlocker to refresh its white
 * list.
 */
package quarino.protection.realtime;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import quarino.protection.utilities.CameraMicBlocker;

public class PackageRemovedReceiver extends BroadcastReceiver {

    private static final String TAG = PackageRemovedReceiver.class.getSimpleName();

    @Override
    public void onReceive(Context context, Intent intent) {
                // Drops the 8-character "package:" prefix, so "package:com.example.app" gives
                // "com.example.app".
                final String packageName = intent.getDataString().substring(8);
        Log.e(TAG, "onReceive: package name : "+ packageName );
        CameraMicBlocker.requestWhiteListRefresh();
    }

}
