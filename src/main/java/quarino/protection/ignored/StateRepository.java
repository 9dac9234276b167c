/*
 * Keeps the device protection settings in the state_shared_preferences file and applies their
 * effects. It starts or stops AppInstalledService, schedules or cancels the recurring
 * UpdateDbJobService job, and reads the store version, the installed version and the scan engine
 * state. A single shared instance is built on the first getInstance call. Every asynchronous
 * method posts its work to ViewUtils.uiThread and then delivers the result to its callback through
 * ViewUtils.postToUiThread, so callers receive results only through callbacks. openStorePage and
 * scheduleUpdateAlarms run directly on the caller's thread.
 */
package quarino.protection.ignored;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.util.Log;

import quarino.protection.AdSettings;
import quarino.protection.PSApplication;
import quarino.protection.R;
import quarino.protection.alarm.UpdateDbJobService;
import quarino.protection.apps.DeviceInfo;
import quarino.protection.realtime.AppInstalledService;
import quarino.protection.utilities.ViewUtils;
import quarino.signature.ScanEngine;

import com.firebase.jobdispatcher.FirebaseJobDispatcher;
import com.firebase.jobdispatcher.GooglePlayDriver;
import com.firebase.jobdispatcher.Job;
import com.firebase.jobdispatcher.Lifetime;
import com.firebase.jobdispatcher.RetryStrategy;
import com.firebase.jobdispatcher.Trigger;

import java.util.Date;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.select.Elements;

public class StateRepository implements ScanController {

    private final Context context;
    private static final String TAG = StateRepository.class.getSimpleName();
    /**
     * Built lazily by getInstance; the constructor is private, so getInstance is the only way to
     * obtain an instance.
     */
    private static StateRepository instance = null;


    private StateRepository(Context context) {
        this.context = context;
    }

    public static StateRepository getInstance() {
        if (instance == null) {
            Log.i(TAG, "create REPO_INSTANCE ");
            // Uses PSApplication's context, so no caller's context is kept.
            instance = new StateRepository(PSApplication.getContext());
        }
        Log.i(TAG, "return REPO_INSTANCE");
        return instance;
    }

    @Override
    public void loadSettings(final ItemCallback callback) {
        ViewUtils.uiThread.post(new Runnable() {
            @Override
            public void run() {
                SharedPreferences sharedPreferences = context.getSharedPreferences("state_shared_preferences", Context.MODE_PRIVATE);
                // Defaults apply when nothing is stored: scan behavior and active protection are
                // off, and the automatic update level is 4, which scheduleUpdateAlarms maps to
                // 86400 seconds.
                final boolean scanBehavior = sharedPreferences.getBoolean("scan_behavior", false);
                final boolean activeProtection = sharedPreferences.getBoolean("active_protection", false);
                final int automaticUpdate = sharedPreferences.getInt("automatic_update", 4);
                final DeviceInfo deviceInfo = new DeviceInfo(scanBehavior, activeProtection, automaticUpdate);
                ViewUtils.postToUiThread(new Runnable() {
                    @Override
                    public void run() {
                        callback.onItem(deviceInfo);
                    }
                });
            }
        });
    }

    @Override
    public void setActiveProtection(final boolean active, final ConfirmCallback callback) {
        ViewUtils.uiThread.post(new Runnable() {
            @Override
            public void run() {
                SharedPreferences.Editor editor = context.getSharedPreferences("state_shared_preferences", Context.MODE_PRIVATE).edit();
                editor.putBoolean("active_protection", active);
                // commit writes synchronously, so the value is stored before the service is
                // started or stopped and before the callback runs.
                editor.commit();

                // Keeps the service in step with the preference: false stops AppInstalledService
                // and true starts it.
                if(!active){
                    Intent intent = new Intent(context, AppInstalledService.class);
                    context.stopService(intent);
                }else{
                    Intent intent = new Intent(context, AppInstalledService.class);
                    context.startService(intent);
                }

                ViewUtils.postToUiThread(new Runnable() {
                    @Override
                    public void run() {
                        callback.onConfirmed(active);
                    }
                });
            }
        });
    }

    @Override
    public void setAutomaticUpdate(final int automaticUpdate, final ProgressCallback 
            callback) {
        ViewUtils.uiThread.post(new Runnable() {
            @Override
            public void run() {
                SharedPreferences.Editor editor = context.getSharedPreferences("state_shared_preferences", Context.MODE_PRIVATE).edit();
                editor.putInt("automatic_update", automaticUpdate);
                editor.commit();
                // Rescheduling follows the save, so the stored level and the job schedule agree.
                scheduleUpdateAlarms(automaticUpdate);

                ViewUtils.postToUiThread(new Runnable() {
                    @Override
                    public void run() {

                        callback.onProgress(automaticUpdate);
                    }
                });
            }
        });
    }

    /**
     * Maps levels 1 to 5 to a recurring job on UpdateDbJobService with periods of 10800, 21600,
     * 43200, 86400 and 172800 seconds. Level 0 cancels the job instead of scheduling it.
     */
    public void scheduleUpdateAlarms(final int automaticUpdate) {
        // update period in seconds
        int updatedPeriodDuration = 0;
        switch (automaticUpdate) {
            case 1:
                updatedPeriodDuration = 10800;
                break;
            case 2:
                updatedPeriodDuration = 21600;
                break;
            case 3:
                updatedPeriodDuration = 43200;
                break;
            case 4:
                updatedPeriodDuration = 86400;
                break;
            case 5:
                updatedPeriodDuration = 172800;
                break;
        }

        FirebaseJobDispatcher dispatcher = new FirebaseJobDispatcher(new GooglePlayDriver(context));
        // 0 means no scheduled updates
        if(automaticUpdate != 0) {
            // The fixed tag together with setReplaceCurrent makes each call replace the earlier
            // job rather than add another one. The window opens after the period and closes 900
            // seconds later; for level 2 it runs from 21600 to 22500 seconds.
            Job job = dispatcher.newJobBuilder()
                    .setService(UpdateDbJobService.class)
                    .setTag("update-db-alarm-job")
                    .setRecurring(true)
                    .setLifetime(Lifetime.FOREVER)
                    .setTrigger(Trigger.executionWindow(updatedPeriodDuration, updatedPeriodDuration + 15 * 60))
                    .setReplaceCurrent(true)
                    .setRetryStrategy(RetryStrategy.DEFAULT_EXPONENTIAL)
                    .setConstraints(
                            1
                    )
                    .build();
            Log.e(TAG, "setScheduledUpdateAlarms: job scheduled " + updatedPeriodDuration);
            dispatcher.schedule(job);
        }else {
            Log.e(TAG, "setScheduledUpdateAlarms: cancel");
            // Cancels by the same tag that the scheduling branch uses, so only this job is
            // removed.
            dispatcher.cancel("update-db-alarm-job");
        }
    }

    @Override
    public void fetchLatestVersion(final MessageCallback callback) {
        ViewUtils.uiThread.post(new Runnable() {
            @Override
            public void run() {
                // Stays empty if the page cannot be fetched or has no version element. The
                // exception is printed and the callback still fires.
                String newVersion = "";
                try {
                    // The store base address can be overridden through the store.url system
                    // property. The package name from resources and an English language parameter
                    // are appended, and the request times out after 30 seconds.
                    Document doc = Jsoup
                            .connect(System.getProperty("store.url", "https://play.google.com/store/apps/details?id=") + context.getString(R.string.package_name) + "&hl=en")
                            .timeout(30000)
                            .userAgent("Mozilla/5.0 (Windows; U; WindowsNT 5.1; en-US; rv1.8.1.6) Gecko/20070725 Firefox/2.0.0.6")
                            .referrer("http://www.google.com")
                            .get();
                    // The version is the text of the first element marked with itemprop
                    // softwareVersion.
                    Elements versionElements = doc.select("div[itemprop=softwareVersion]");
                    newVersion = versionElements.first().text();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                final String finalNewVersion = newVersion;
                ViewUtils.postToUiThread(new Runnable() {
                    @Override
                    public void run() {
                        callback.onMessage(finalNewVersion);

                    }
                });
            }
        });
    }

    @Override
    public void fetchInstalledVersion(final MessageCallback callback) {
        ViewUtils.uiThread.post(new Runnable() {
            @Override
            public void run() {
                // Stays null if the package manager cannot find this package, so the callback can
                // receive null.
                String currentVersion = null;
                try {
                    PackageInfo pInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
                    currentVersion = pInfo.versionName;
                } catch (PackageManager.NameNotFoundException e) {
                    e.printStackTrace();
                }
                final String finalCurrentVersion = currentVersion;
                ViewUtils.postToUiThread(new Runnable() {
                    @Override
                    public void run() {
                        callback.onMessage(finalCurrentVersion);
                    }
                });
            }
        });
    }

    @Override
    public void openStorePage() {
        // Runs directly on the caller's thread. Android requires the new-task flag to start an
        // activity from a context that is not an activity.
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(AdSettings.StoreLinks.playStoreUrl));
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    @Override
    public void loadEngineInfo(final EventCallback callback) {
        ViewUtils.uiThread.post(new Runnable() {
            @Override
            public void run() {
                // The engine is initialised with PSApplication's engine context only when it
                // reports a count of zero, so later calls reuse the loaded engine.
                if (ScanEngine.getInstance().getCount() == 0) {
                    ScanEngine.getInstance().init(PSApplication.getEngineContext());
                }
                // State and time are read inside the posted task and captured as final values to
                // hand to the callback.
                final String state = ScanEngine.getInstance().getState();
                final Date time = ScanEngine.getInstance().getTime();
                Log.e(TAG, "get engine state: " + state + time + " " + ScanEngine.getInstance().getCount());

                ViewUtils.postToUiThread(new Runnable() {
                    @Override
                    public void run() {
                        callback.onEvent(state, time);
                    }
                });
            }
        });
    }
}
