package quarino.protection.utilities;

import android.os.Handler;
import android.os.Looper;

/**
 * A thread with its own Looper. It starts itself from the constructor, and its Handler is created
 * on this thread in run().
 */
public class LooperThread extends Thread {
    public Handler handler;
    private final Object handlerLock = new Object();

    public LooperThread(String name) {
        setName(name);
        start();
    }

    public void post(Runnable runnable) {
        postWithDelay(runnable, 0);
    }

    /**
     * Blocks the caller on handlerLock until run() has created the handler. A delay of 0 or less
     * posts right away; otherwise delayMillis is in milliseconds.
     */
    public void postWithDelay(Runnable runnable, int delayMillis) {
        if (handler == null) {
            try {
                synchronized (handlerLock) {
                    while (handler == null) {
                        handlerLock.wait();
                    }
                }
            } catch (InterruptedException e) {
                e.printStackTrace();
                Thread.currentThread().interrupt();
            }
        }
        // If the wait is interrupted, the runnable is dropped and the caller keeps its interrupt.
        if (handler != null) {
            if (delayMillis <= 0) {
                handler.post(runnable);
            } else {
                handler.postDelayed(runnable, delayMillis);
            }
        }
    }

    @Override
    public void run() {
        Looper.prepare();
        handler = new Handler();
        // Wakes every caller waiting in postWithDelay once the handler exists, before the loop
        // starts.
        synchronized (handlerLock) {
            handlerLock.notifyAll();
        }
        Looper.loop();
    }
}
