/*
 * Watches for content changes and, on the first change seen in the process, has the media scanner
 * scan the external storage root. For each scan result, while MainActivity is not resumed, it
 * sends the result's content URI to the handler after 100 ms, dropping messages still pending. The
 * scanned flag is static, so every instance shares it.
 */
package quarino.protection.realtime;

import android.database.ContentObserver;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import quarino.protection.MainActivity;
import quarino.protection.PSApplication;

public class MediaScanObserver extends ContentObserver {
    private static final String TAG = MediaScanObserver.class.getSimpleName();
    private Handler handler;
    /**
     * Static and only ever set to true here, so at most one scan runs per process across all
     * instances.
     */
    public static boolean scanned = false;

    @Override
    public boolean deliverSelfNotifications() {
        return true;
    }

    @Override
    public void onChange(boolean selfChange) {
        // The one-argument form goes through the same method with a null URI, so both paths share
        // the scanned check.
        this.onChange(selfChange, null);
    }

    @Override
    public void onChange(boolean selfChange, Uri uri) {
        if (!scanned) {
            // The changed URI is not used; the scan always targets the storage root.
            scanFile(Uri.fromFile(Environment.getExternalStorageDirectory()));
            scanned = true;
        }
        Log.e(TAG, "onChange: " + uri);
    }

    private void scanFile(Uri uri) {
        if (uri == null || uri.getPath() == null)
            return;
        MediaScannerConnection.scanFile(PSApplication.getInstance(), new String[]{uri.getPath()}, null, new MediaScannerConnection.MediaScannerConnectionClient() {
            @Override
            public void onMediaScannerConnected() {
            }

            @Override
            public void onScanCompleted(String path, Uri uri) {
                Log.e(TAG, "onScanCompleted " + path);
                if (!MainActivity.isResumed && handler != null) {
                    Message msg = new Message();
                    Bundle data = new Bundle();
                    // This uri is the callback parameter, the media store URI of the scanned path,
                    // not the one passed to scanFile.
                    data.putString("uri", uri.toString());
                    msg.setData(data);
                    handler.removeCallbacksAndMessages(null);
                    handler.sendMessageDelayed(msg, 100);
                }
            }
        });
    }

    protected MediaScanObserver(Handler handler) {
        // With no Handler passed, ContentObserver calls onChange directly instead of posting it.
        super(null);
        this.handler = handler;
    }

}
