/*
 * Turns the device camera and microphone off and back on according to two stored settings and a
 * per-app exception list. The camera is switched through the device-policy admin, and the
 * microphone is muted through the audio manager and held by a running recorder. The entry points
 * load the app list from the caching repository and decide from its flags whether an exception
 * applies; updateWhiteListedState also checks which package is in the foreground. They then call
 * applyBlockingState or applyBlockingAndRestart, which read the settings and call
 * setCameraBlocking and setMicBlocking. The static flags record what is currently applied and
 * which exceptions hold, and every method here shares them.
 */
package quarino.protection.utilities;

import android.app.ActivityManager;
import android.app.admin.DevicePolicyManager;
import android.app.usage.UsageEvents;
import android.app.usage.UsageStats;
import android.app.usage.UsageStatsManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.media.MediaRecorder;
import android.os.Build;
import android.util.Log;

import quarino.protection.PSApplication;
import quarino.protection.apps.AppInfo;
import quarino.protection.devicemanager.PrivacyAdminReceiver;
import quarino.protection.ignored.AppRepository;
import quarino.protection.ignored.CachingAppRepository;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * All state is static, so every caller in the process sees and changes one shared blocking state.
 */
public class CameraMicBlocker {
    private static final String logTag = CameraMicBlocker.class.getSimpleName();

    /**
     * Holds the last list handed to the callback in refreshWhiteListedApps and is read by
     * isAppWhiteListed; it stays null until that callback first runs.
     */
    private static volatile List<AppInfo> whiteListedApps;

    /**
     * Set only while a recorder start has succeeded. setMicBlocking skips a second start while it
     * is set and tears blocking down only when it is set.
     */
    public static boolean micBlocking;
    /**
     * Mirrors the last camera state set through the policy manager, and is left unchanged when the
     * admin is not active.
     */
    public static boolean cameraBlocking;
    /**
     * Written by the two apply methods: true after the block branch, and micBlocking &&
     * cameraBlocking in the exception branch of applyBlockingState.
     */
    public static boolean blockingActive;

    /**
     * All three are written by updateWhiteListedState from the foreground app.
     * updateBlockingAndRestart sets only whiteListedActive, so on the restart path the camera and
     * mic flags keep their values from the last foreground check.
     */
    public static volatile boolean micWhiteListed;
    public static volatile boolean cameraWhiteListed;
    public static volatile boolean whiteListedActive;

    /**
     * Set while mic blocking runs. It is released and set to null when blocking stops or the start
     * fails.
     */
    private static MediaRecorder recorder = null;
    /**
     * The audio mode read before each temporary switch to MODE_IN_COMMUNICATION, so that it can be
     * put back afterwards.
     */
    private static int savedAudioMode = AudioManager.MODE_NORMAL;
    private static AudioManager audioManager;

    /**
     * @noinspection deprecation
     * Return the package name of the currently visible application.
     */
    public static synchronized String getForegroundPackage(Context context) {
        // Before Lollipop this reads the top activity of the single most recent running task and
        // gives null when there is none. From Lollipop on it scans usage events over the last hour
        // and keeps the package of each MOVE_TO_FOREGROUND event. Each match overwrites the one
        // before, so the last such event the iterator yields wins. Any exception gives an empty
        // string.
        String foregroundPackageName;
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            ActivityManager activityManager
                    = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
            List<ActivityManager.RunningTaskInfo> tasks
                    = activityManager.getRunningTasks(1);
            if (tasks.size() < 1) {
                foregroundPackageName = null;
            } else {
                ActivityManager.RunningTaskInfo frontMostTask = tasks.get(0);
                foregroundPackageName = frontMostTask.topActivity.getPackageName();
            }
        } else {
            try {
                // Stays "" when the window holds no move to the foreground.
                foregroundPackageName = "";
                UsageStatsManager usageStatsManager = (UsageStatsManager) context.getSystemService("usagestats");
                long time = System.currentTimeMillis();
                // 1000 * 60 * 60 = 3,600,000 ms, a one-hour window that ends now.
                UsageEvents usageEvents = usageStatsManager.queryEvents(time - 1000 * 60 * 60, time);
                UsageEvents.Event event = new UsageEvents.Event();
                while (usageEvents.hasNextEvent()) {
                    usageEvents.getNextEvent(event);
                    if (event.getEventType() == UsageEvents.Event.MOVE_TO_FOREGROUND) {
                        foregroundPackageName = event.getPackageName();
                    }
                }
            } catch (Exception e) {
                foregroundPackageName = "";
                e.printStackTrace();
            }
        }
        return foregroundPackageName;
    }


    /**
     * Lists the packages in use right now. Before Lollipop it takes the top-activity package of
     * every running task, skipping null tasks and tasks without a top activity. From Lollipop on
     * it keeps the daily usage-stats entries last used within the past 1000 ms, and gives an empty
     * list if the query throws.
     */
    public static List<String> getRecentPackages(Context context) {
        List<String> recentPackageNames;

        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            ActivityManager activityManager
                    = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
            List<ActivityManager.RunningTaskInfo> tasks
                    = activityManager.getRunningTasks(Integer.MAX_VALUE);
            recentPackageNames = new ArrayList<String>();
            for (ActivityManager.RunningTaskInfo task : tasks) {
                if (task != null) {
                    if (task.topActivity != null) {
                        recentPackageNames.add(task.topActivity.getPackageName());
                    }
                }
            }

        } else {
            try {
                UsageStatsManager usageStatsManager = (UsageStatsManager) context.getSystemService("usagestats");
                Date date = new Date();
                List<UsageStats> usageStatsList = usageStatsManager.queryUsageStats(UsageStatsManager.INTERVAL_DAILY, date.getTime() - 1000, date.getTime());
                if (usageStatsList.size() > 0)
                    Log.i(logTag, "queryUsageStats size: " + usageStatsList.size());

                recentPackageNames = new ArrayList<String>();
                for (int i = 0; i < usageStatsList.size(); i++) {
                    UsageStats usageStats = usageStatsList.get(i);
                    // Only the first entry is logged, and not when it belongs to privacy.shield.
                    if (i == 0) {
                        if (!"privacy.shield".equals(usageStats.getPackageName())) {
                            Log.i(logTag, "PackageName: " + usageStats.getPackageName() + " " + usageStats.getLastTimeStamp());
                        }
                    }
                    // Example: now = 50,000 ms gives a bound of 49,000. An entry last used at
                    // 49,500 is kept; one at exactly 49,000 is dropped, because the test is
                    // strictly greater.
                    if (usageStats.getLastTimeStamp() > (date.getTime() - 1000)) {
                        recentPackageNames.add(usageStats.getPackageName());
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
                recentPackageNames = new ArrayList<String>();
            }
        }
        return recentPackageNames;
    }

    /**
     * Disables the camera only when enabled is true and the stored cam_block_enabled setting is
     * also true; any other pairing turns the camera back on. Unless the admin component is active,
     * nothing happens and cameraBlocking keeps its old value.
     */
    public static synchronized void setCameraBlocking(boolean enabled) {
        DevicePolicyManager dpm = (DevicePolicyManager) PSApplication.getInstance().getSystemService(Context.DEVICE_POLICY_SERVICE);

        SharedPreferences stateSharedPreferences = PSApplication.getInstance().getSharedPreferences("state_shared_preferences", Context.MODE_PRIVATE);
        boolean sharedPreferencesCameraBlock = stateSharedPreferences.getBoolean("cam_block_enabled", false);

        if (dpm.isAdminActive(getAdminComponent())) {
            if (enabled && sharedPreferencesCameraBlock) {
                dpm.setCameraDisabled(getAdminComponent(), true);
                Log.e(logTag, "blockCamera: ON");
                cameraBlocking = true;
            } else {
                dpm.setCameraDisabled(getAdminComponent(), false);
                Log.e(logTag, "blockCamera: OFF");
                cameraBlocking = false;
            }
        }

    }

    /**
     * Names the device admin receiver that the policy manager checks and acts for; a new instance
     * is built on each call.
     */
    private static ComponentName getAdminComponent() {
        return new ComponentName(PSApplication.getInstance(), PrivacyAdminReceiver.class);
    }


    /**
     * Replaces whiteListedApps with whatever list the repository passes to the callback, whenever
     * that callback runs.
     */
    public static void refreshWhiteListedApps() {
        CachingAppRepository.getInstance().loadApps(new AppRepository.AppsCallback() {
            @Override
            public void onApps(List<AppInfo> apps) {
                whiteListedApps = apps;
            }
        });
    }

    /**
     * Returns true when the first case-insensitive package match in the cached list has a camera
     * or mic exception. An empty name, a null or empty list, or a list whose first entry has an
     * empty package name all give false. With refresh true it starts a reload, then checks the
     * cached list as it stands by calling itself with refresh false.
     */
    public static boolean isAppWhiteListed(String packageName, boolean refresh) {
        boolean whiteListed = false;
        if (!packageName.equalsIgnoreCase("")) {
            if (refresh) {
                refreshWhiteListedApps();
                whiteListed = isAppWhiteListed(packageName, false);
            } else if (whiteListedApps != null && !whiteListedApps.isEmpty()
                    && !whiteListedApps.get(0).getPackageName().equalsIgnoreCase("")) {
                for (AppInfo appInfo : whiteListedApps) {
                    if (appInfo.getPackageName().equalsIgnoreCase(packageName)) {
                        whiteListed = appInfo.isCameraWhiteListed() || appInfo.isMicWhiteListed();
                        break;
                    }
                }
            }
        }
        return whiteListed;
    }

    /**
     * Takes the first app that has a camera or mic exception and is also in the foreground, copies
     * its flags and applies the state. If no app qualifies, all three flags are cleared and the
     * state is applied. A null list changes nothing.
     */
    public static void updateWhiteListedState() {
        CachingAppRepository.getInstance().loadApps(new AppRepository.AppsCallback() {
            @Override
            public void onApps(List<AppInfo> apps) {
                Log.e(logTag, "whiteListedAppsActive: apps list updated");
                if (apps != null) {
                    for (AppInfo appInfo : apps) {
                        if (appInfo.isCameraWhiteListed() || appInfo.isMicWhiteListed()) {
                            if (isForegroundApp(appInfo)) {
                                whiteListedActive = true;
                                cameraWhiteListed = appInfo.isCameraWhiteListed();
                                micWhiteListed = appInfo.isMicWhiteListed();
                                applyBlockingState();
                                return;
                            }
                        }
                    }
                    whiteListedActive = false;
                    cameraWhiteListed = false;
                    micWhiteListed = false;
                    applyBlockingState();
                }
            }
        });
    }

    /**
     * Compares case-insensitively with the result of getForegroundPackage. An empty result matches
     * no real package name.
     */
    private static boolean isForegroundApp(AppInfo app) {
        return getForegroundPackage(PSApplication.getInstance()).equalsIgnoreCase(app.getPackageName());
    }

    /**
     * Blocking starts only when enable and the stored mic_block_enabled setting are both true and
     * no blocking is running. Otherwise, if blocking is running, the mic is unmuted and the
     * recorder stopped. On start, the mic is muted inside MODE_IN_COMMUNICATION, the earlier mode
     * is restored, and a recorder is started on the MIC source. If setup, prepare or start throws,
     * micBlocking is reset and both the mute and the recorder are undone.
     */
    public static void setMicBlocking(boolean enable) {
        audioManager = (AudioManager) PSApplication.getInstance().getSystemService(Context.AUDIO_SERVICE);

        SharedPreferences stateSharedPreferences = PSApplication.getInstance().getSharedPreferences("state_shared_preferences", Context.MODE_PRIVATE);
        boolean sharedPreferencesMicBlock = stateSharedPreferences.getBoolean("mic_block_enabled", false);

        if (enable && sharedPreferencesMicBlock) {
            if (!micBlocking) {
                Log.e(logTag, "Mic blocking started");
                micBlocking = true;
                // Saved first, so the mode can be restored after the mute is set in communication
                // mode.
                savedAudioMode = audioManager.getMode();

                audioManager.setMode(AudioManager.MODE_IN_COMMUNICATION);
                audioManager.setMicrophoneMute(true);

                // set audio back to previous mode
                audioManager.setMode(savedAudioMode);

                try {
                    // Writes AMR-NB audio to a file in the app's private files directory.
                    // micBlocking stays true only if both prepare and start return normally.
                    recorder = new MediaRecorder();
                    recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
                    recorder.setOutputFormat(MediaRecorder.OutputFormat.AMR_NB);
                    recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
                    recorder.setOutputFile(PSApplication.getInstance().getFilesDir().getAbsolutePath() + "/audiorecordtest.3gp");
                    try {
                        recorder.prepare();
                        recorder.start();
                        Log.e(logTag, "blockMic: Blocking mic: ON");
                    } catch (IOException e) {
                        e.printStackTrace();
                        micBlocking = false;
                    } catch (IllegalStateException e) {
                        e.printStackTrace();
                        micBlocking = false;
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                    micBlocking = false;
                }
                // A failed start gives the microphone back and releases the recorder.
                if (!micBlocking) {
                    audioManager.setMode(AudioManager.MODE_IN_COMMUNICATION);
                    audioManager.setMicrophoneMute(false);
                    audioManager.setMode(savedAudioMode);
                    if (recorder != null) {
                        recorder.release();
                        recorder = null;
                    }
                }
            } else {
                Log.e(logTag, "Mic blocking already running, passing.");
            }
        } else {
            // Teardown runs only while blocking is recorded as on. It unmutes with the same mode
            // switch as the start, then stops the recorder.
            if (micBlocking) {
                // The mode is read again here, so whatever mode is current at teardown is the one
                // restored.
                savedAudioMode = audioManager.getMode();
                audioManager.setMode(AudioManager.MODE_IN_COMMUNICATION);
                audioManager.setMicrophoneMute(false);
                // set audio back to previous mode
                audioManager.setMode(savedAudioMode);

                if (recorder != null) {
                    try {
                        recorder.stop();         // stop recording
                        Log.e(logTag, "blockMic: Blocking mic: OFF");
                    } catch (Exception e) {
                        e.printStackTrace();
                        Log.e(logTag, "Error mic blocking stop");
                    } finally {
                        // The recorder is released and the flag cleared even when stop throws.
                        recorder.release();      // release the recorder resources
                        recorder = null;
                        micBlocking = false;
                    }
                }
            }
        }
    }

    /**
     * Synchronized entry point that checks the exceptions against the foreground app again and
     * applies the result.
     */
    public synchronized static void requestWhiteListRefresh() {
        Log.e(logTag, "setCameraAndMicBlocker: received");
        CameraMicBlocker.updateWhiteListedState();
    }

    /**
     * Synchronized entry point for the path that can relaunch restartPackage once the camera is
     * unblocked.
     */
    public synchronized static void onBlockRequestWithRestart(final String restartPackage) {
        Log.e(logTag, "setCameraAndMicBlockerAndRestartPackage: received");
        CameraMicBlocker.updateBlockingAndRestart(restartPackage);
    }

    /**
     * Sets whiteListedActive if any app in the loaded list has a camera or mic exception, without
     * checking the foreground. It then applies the state with the restart package. A null list
     * does nothing.
     */
    public static void updateBlockingAndRestart(final String packageName) {
        CachingAppRepository.getInstance().loadApps(new AppRepository.AppsCallback() {
            @Override
            public void onApps(List<AppInfo> apps) {
                Log.e(logTag, "whiteListedAppsActiveAndRestartPackage: apps list updated");
                if (apps != null) {
                    for (AppInfo appInfo : apps) {
                        if (appInfo.isCameraWhiteListed() || appInfo.isMicWhiteListed()) {
                            whiteListedActive = true;
                            applyBlockingAndRestart(packageName);
                            return;
                        }
                    }
                    whiteListedActive = false;
                    applyBlockingAndRestart(packageName);
                }
            }
        });
    }

    /**
     * The block branch decides exactly as in applyBlockingState. Otherwise camera and mic are each
     * unblocked only when their exception flag is set. When the camera is unblocked, a non-empty
     * restartPackage is relaunched from its launcher intent, and blockingActive becomes false.
     */
    private static void applyBlockingAndRestart(String restartPackage) {
        SharedPreferences stateSharedPreferences = PSApplication.getInstance().getSharedPreferences("state_shared_preferences", Context.MODE_PRIVATE);
        boolean sharedPreferencesCameraBlock = stateSharedPreferences.getBoolean("cam_block_enabled", false);
        boolean sharedPreferencesMicBlock = stateSharedPreferences.getBoolean("mic_block_enabled", false);

        boolean blockEnabled = sharedPreferencesCameraBlock || sharedPreferencesMicBlock;
        Log.e(logTag, "setCameraAndMicBlockerFromCallBack: whiteListedActive : " + whiteListedActive + " blockEnabled : " + blockEnabled);
        // Example: no active exception, cam_block_enabled true and mic_block_enabled false leave
        // the camera blocked, the mic unblocked and blockingActive true.
        if (!whiteListedActive && blockEnabled) {
            // dont block any white listed and enabled in settings
            if (sharedPreferencesCameraBlock)
                setCameraBlocking(true);
            else setCameraBlocking(false);
            if (sharedPreferencesMicBlock)
                setMicBlocking(true);
            else setMicBlocking(false);
            blockingActive = true;
            Log.e(logTag, "setCameraAndMicBlockerFromCallBackAndRestartPackage: blocking ON");
        } else {
            if (cameraWhiteListed) {
                setCameraBlocking(false);
                if (restartPackage != null && !restartPackage.equalsIgnoreCase("")) {
                    Log.e(logTag, "setCameraAndMicBlockerFromCallBackAndRestartPackage: restarting package : " + restartPackage);
                    Intent launchIntent = PSApplication.getInstance().getPackageManager().getLaunchIntentForPackage(restartPackage);
                    // A package with no launcher activity has nothing to relaunch.
                    if (launchIntent != null) {
                        // makeRestartActivityTask builds an intent for the launcher component with
                        // flags that start a new task and clear any existing one, so the app
                        // starts again from its main activity. The new-task flag also lets the
                        // intent be started from the application context.
                        launchIntent = Intent.makeRestartActivityTask(launchIntent.getComponent());
                        PSApplication.getInstance().startActivity(launchIntent);
                    }
                }
            }

            if (micWhiteListed) {
                setMicBlocking(false);
            }
            blockingActive = false;
            Log.e(logTag, "setCameraAndMicBlockerFromCallBackAndRestartPackage: blocking OFF");
        }
    }


    /**
     * With no active exception and at least one setting on, camera and mic each follow their own
     * setting. With an active exception, only the excepted device is unblocked and the other keeps
     * its current state. With no exception and both settings off, both are unblocked.
     */
    private static void applyBlockingState() {
        SharedPreferences stateSharedPreferences = PSApplication.getInstance().getSharedPreferences("state_shared_preferences", Context.MODE_PRIVATE);
        boolean sharedPreferencesCameraBlock = stateSharedPreferences.getBoolean("cam_block_enabled", false);
        boolean sharedPreferencesMicBlock = stateSharedPreferences.getBoolean("mic_block_enabled", false);

        boolean blockEnabled = sharedPreferencesCameraBlock || sharedPreferencesMicBlock;

        Log.e(logTag, "setCameraAndMicBlockerFromCallBack: whiteListedActive : " + whiteListedActive + " blockEnabled : " + blockEnabled);
        if (!whiteListedActive && blockEnabled) {
            // dont block any white listed and enabled in settings
            if (sharedPreferencesCameraBlock)
                setCameraBlocking(true);
            else setCameraBlocking(false);
            if (sharedPreferencesMicBlock)
                setMicBlocking(true);
            else setMicBlocking(false);
            blockingActive = true;
            Log.e(logTag, "setCameraAndMicBlockerFromCallBack: blocking ON");
        } else {
            if (whiteListedActive) {
                if (cameraWhiteListed) {
                    setCameraBlocking(false);
                }
                if (micWhiteListed) {
                    setMicBlocking(false);
                }
                // True only if both devices are still blocked. Example: the camera is excepted,
                // the mic is not, and both settings are on. The camera is unblocked, so
                // cameraBlocking is false and blockingActive becomes false even if the mic stays
                // blocked.
                blockingActive = micBlocking && cameraBlocking;
                Log.e(logTag, "setCameraAndMicBlockerFromCallBack: blocking OFF");
            } else {
                setCameraBlocking(false);
                setMicBlocking(false);
                blockingActive = false;
                Log.e(logTag, "setCameraAndMicBlockerFromCallBack: blocking OFF");
            }
        }
    }
}
