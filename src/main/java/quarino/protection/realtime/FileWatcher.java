/*
 * Watches a whole directory tree by giving each directory under rootPath its own
 * DirectoryObserver, since one FileObserver covers one directory only. Each child prefixes its
 * directory to the event's file name and forwards the event to the outer onEvent. That handler
 * reacts to CREATE events while MainActivity is not resumed, sending the path to the handler after
 * a delay. The tree is walked once per startWatching, so directories created later are not watched
 * until stopWatching and startWatching run again.
 */
package quarino.protection.realtime;

import android.os.Bundle;
import android.os.FileObserver;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import quarino.protection.MainActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Stack;

public class FileWatcher extends FileObserver {
    public static final String TAG = FileWatcher.class.getSimpleName();
    public static int DEFAULT_MASK = CLOSE_WRITE | MOVED_FROM | MOVE_SELF;
    List<DirectoryObserver> observers;
    String rootPath;
    int mask;
    private Handler handler;

    @Override
    public void startWatching() {
        // A null list means not watching, so a second startWatching without a stop does nothing.
        if (observers == null) {
            observers = new ArrayList<>();
            // Iterative depth-first walk with an explicit stack; listFiles returns null for
            // unreadable paths, which are then skipped.
            Stack<String> stack = new Stack<>();
            stack.push(rootPath);

            while (!stack.empty()) {
                String parent = stack.pop();
                observers.add(new DirectoryObserver(parent, mask));
                File[] files = new File(parent).listFiles();
                if (files != null) {
                    for (int i = 0; i < files.length; ++i) {
                        if (files[i].isDirectory() && !files[i].getName().equals(".") && !files[i].getName().equals("..")) {
                            stack.push(files[i].getPath());
                        }
                    }
                }
            }

            // Observers start only after the whole tree has been collected.
            for (int i = 0; i < observers.size(); i++)
                observers.get(i).startWatching();

        }
    }

    @Override
    public void stopWatching() {
        if (observers != null) {
            for (int i = 0; i < observers.size(); i++)
                observers.get(i).stopWatching();

            observers.clear();
            // Setting the list to null lets a later startWatching rebuild it from the current
            // tree.
            observers = null;
        }
    }

    @Override
    public void onEvent(int event, String path) {
        // Only CREATE is handled, so messages are sent only if the mask passed in includes CREATE.
        if (event == CREATE && !MainActivity.isResumed) {
            if (handler != null) {
                Log.e(TAG, "onEvent: dispatched");
                Message msg = new Message();
                Bundle b = new Bundle();
                b.putString("uri", path);
                msg.setData(b);
                // Removing all pending messages first collapses a burst: three files created 200
                // ms apart yield one message, with the third path, about a second after it.
                handler.removeCallbacksAndMessages(null);
                handler.sendMessageDelayed(msg, 1000);
            }
        }
    }

    protected FileWatcher(String rootPath, int mask, Handler handler) {
        // The outer observer is given no file, so it watches nothing itself; only its
        // DirectoryObserver children receive events.
        super((File) null);
        this.rootPath = rootPath;
        this.mask = mask;
        this.handler = handler;
    }

    // Associate each observer with a directory
    private class DirectoryObserver extends FileObserver {
        private String path;

        public DirectoryObserver(String path, int mask) {
            super(path, mask);
            this.path = path;
        }

        @Override
        public void onEvent(int event, String fileName) {
            // The event name is relative, so it is joined to the watched directory:
            // /sdcard/Download and a.apk give /sdcard/Download/a.apk.
            String totalPath = path + "/" + fileName;
            FileWatcher.this.onEvent(event, totalPath);
        }
    }
}
