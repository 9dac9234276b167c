package quarino.signature;

import android.content.Context;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Date;

/**
 * Holds the virus definitions: the file definitions.txt in the app's files, one VirusDefinition
 * line each, their signatures kept in a StringHashSet. The first definitions ship with the app as
 * the asset of the same name; updateDatabase downloads newer ones from the "definitions.url"
 * setting. The version is the MD5 of the definitions file, the time its last change.
 */
public class ScanEngine
{
    private static final String TAG = ScanEngine.class.getSimpleName();
    private static final String DEFINITIONS = "definitions.txt";
    private static final String DEFAULT_URL = "http://ident12002.service.example/ident12002/definitions.txt";
    private static ScanEngine instance;

    private Context context;
    private StringHashSet signatures;
    private int count;
    private String state;
    private Date time;
    private Exception error;
    private boolean prepared;
    private ProtectionEngineListener listener;

    private ScanEngine(){
    }

    public static synchronized ScanEngine getInstance(){
        if (instance == null)
            instance = new ScanEngine();
        return instance;
    }

    /**
     * Installs and loads the definitions, then tells the listener through onError: null when they
     * are loaded. A listener set afterwards hears the same at once.
     */
    public void prepare(Context context){
        synchronized (this) {
            prepared = false;
            listener = null;
        }
        init(context);
        ProtectionEngineListener current;
        synchronized (this) {
            prepared = true;
            current = listener;
        }
        if (current != null)
            current.onError(error);
    }

    public void setListener(ProtectionEngineListener listener){
        boolean done;
        synchronized (this) {
            this.listener = listener;
            done = prepared;
        }
        if (done)
            listener.onError(error);
    }

    /**
     * Puts the shipped definitions in place when none are installed yet, then loads them.
     */
    public synchronized void init(Context context){
        try {
            File file = new File(context.getFilesDir(), DEFINITIONS);
            if (!file.exists()) {
                try (InputStream in = context.getAssets().open(DEFINITIONS);
                     OutputStream out = new FileOutputStream(file)) {
                    out.write(readFully(in));
                }
            }
        } catch (Exception e) {
            Log.e(TAG, "init: " + e);
        }
        loadDatabase(context);
    }

    public synchronized boolean isReady(Context context){
        return signatures != null && new File(context.getFilesDir(), DEFINITIONS).exists();
    }

    /**
     * Reads the installed definitions. On failure the ones loaded before stay.
     */
    public synchronized void loadDatabase(Context context){
        this.context = context;
        try {
            File file = new File(context.getFilesDir(), DEFINITIONS);
            byte[] data;
            try (InputStream in = new FileInputStream(file)) {
                data = readFully(in);
            }
            String[] lines = new String(data, StandardCharsets.UTF_8).split("\n");
            StringHashSet set = new StringHashSet(Math.max(1, lines.length));
            int loaded = 0;
            for (String line : lines) {
                if (line.trim().isEmpty())
                    continue;
                VirusDefinition definition = new VirusDefinition(line.trim());
                if (definition.md5 == null)
                    continue;
                set.add(VirusDefinition.bytesToHex(definition.md5));
                loaded++;
            }
            signatures = set;
            count = loaded;
            state = VirusDefinition.bytesToHex(MessageDigest.getInstance("MD5").digest(data));
            time = new Date(file.lastModified());
            error = null;
            Log.i(TAG, "loadDatabase: " + count + " definitions, version " + state);
        } catch (Exception e) {
            Log.e(TAG, "loadDatabase: " + e);
            error = e;
        }
    }

    public void reloadDatabase(){
        loadDatabase(context);
    }

    /**
     * Downloads the definitions from "definitions.url" and puts them in place of the installed
     * ones; a failed download leaves those as they were. Reports progress, then onCompleted. The
     * new definitions count once loaded.
     */
    public void updateDatabase(ProtectionEngineListener listener){
        Exception result = null;
        File download = null;
        try {
            File file = new File(context.getFilesDir(), DEFINITIONS);
            download = new File(context.getFilesDir(), DEFINITIONS + ".download");
            URL url = new URL(System.getProperty("definitions.url", DEFAULT_URL));
            HttpURLConnection connection = (HttpURLConnection) url.openConnection();
            connection.setConnectTimeout(30000);
            connection.setReadTimeout(30000);
            int total = connection.getContentLength();
            try (InputStream in = connection.getInputStream();
                 OutputStream out = new FileOutputStream(download)) {
                byte[] buffer = new byte[8192];
                int done = 0;
                for (int read; (read = in.read(buffer)) != -1; ) {
                    out.write(buffer, 0, read);
                    done += read;
                    listener.onProgress(DEFINITIONS, done, total);
                }
            }
            if (!download.renameTo(file))
                throw new IOException("Cannot replace " + file);
        } catch (Exception e) {
            Log.e(TAG, "updateDatabase: " + e);
            if (download != null)
                download.delete();
            result = e;
        }
        listener.onCompleted(result);
    }

    public synchronized int getCount(){
        return count;
    }

    public synchronized String getState(){
        return state;
    }

    public synchronized Date getTime(){
        return time;
    }

    private static byte[] readFully(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int read; (read = in.read(buffer)) != -1; )
            out.write(buffer, 0, read);
        return out.toByteArray();
    }
}
