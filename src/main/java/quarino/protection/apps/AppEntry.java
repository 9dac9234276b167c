package quarino.protection.apps;

import android.content.Context;
import android.support.v4.content.ContextCompat;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * An installed app as AppsChangedReceiver lists it: its label and the path of its package file.
 */
public class AppEntry {

    /**
     * The user-installed apps, rebuilt by AppsChangedReceiver on each package change.
     */
    public static List<AppEntry> installedApps = new ArrayList<>();

    private String name;
    private String sourceDir;
    private boolean selected;
    private boolean enabled;

    /**
     * Stores the number of external SD cards as "external_sd_cards" in the state preferences. The
     * first external files directory is the primary storage; each further one that is mounted is
     * a card.
     */
    public static void updateExternalSdCardCount(Context context) {
        File[] dirs = ContextCompat.getExternalFilesDirs(context, null);
        int cards = 0;
        for (int i = 1; i < dirs.length; i++) {
            if (dirs[i] != null)
                cards++;
        }
        context.getSharedPreferences("state_shared_preferences", Context.MODE_PRIVATE)
                .edit().putInt("external_sd_cards", cards).apply();
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setSourceDir(String sourceDir) {
        this.sourceDir = sourceDir;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }
}
