/*
 * Adapts AppDatabase to the repository contract. Each load reads from the AppDatabase singleton
 * and calls the callback on the caller's thread before the method returns. saveApps replaces the
 * whole stored set rather than merging into it, and camera and microphone switches are written per
 * package.
 */
package quarino.protection.ignored;

import android.content.Context;
import android.util.Log;

import quarino.protection.PSApplication;
import quarino.protection.apps.AppGroup;
import quarino.protection.apps.AppInfo;
import quarino.protection.database.AppDatabase;

import java.util.List;

public class DatabaseRepository implements AppRepository {

    private static String TAG = DatabaseRepository.class.getSimpleName();

    private static DatabaseRepository REPO_INSTANCE = null;

    private final Context context;

    /**
     * Created lazily on the first call and reused afterwards.
     */
    public static DatabaseRepository getInstance(){
        if (REPO_INSTANCE == null) {
            Log.i(TAG, "create REPO_INSTANCE ");
            REPO_INSTANCE = new DatabaseRepository(PSApplication.getAppContext());
        }
        Log.i(TAG, "return REPO_INSTANCE");
        return REPO_INSTANCE;
    }

    private DatabaseRepository(Context context) {
        this.context = context;
    }

    @Override
    public void loadSummary(SummaryCallback callback) {
    }

    @Override
    public void loadApps(AppsCallback callback) {
        callback.onApps(AppDatabase.getInstance().getApps());
    }

    @Override
    public void loadPermissions(PermissionsCallback callback) {
        callback.onPermissions(AppDatabase.getInstance().getPermissions());

    }

    @Override
    public List<AppGroup> getPermissions() {
        return AppDatabase.getInstance().getPermissions();
    }

    @Override
    public void loadApp(String packageName, AppCallback callback) {
        callback.onApp(AppDatabase.getInstance().getApp(packageName));
    }

    /**
     * Clears apps, permissions and app-permission links before inserting, so afterwards the store
     * holds exactly the given list, and an empty list leaves all three empty. If an insert throws
     * partway through, the deletes and earlier inserts have already taken effect.
     */
    @Override
    public void saveApps(List<AppInfo> apps) {
        AppDatabase.getInstance().deleteApps();
        AppDatabase.getInstance().deletePermissions();
        AppDatabase.getInstance().deleteAppPermissions();
        for (AppInfo app : apps)
            AppDatabase.getInstance().insertApp(app);
    }

    @Override
    public void setCameraEnabled(String packageName, boolean enabled) {
        AppDatabase.getInstance().setCameraEnabled(packageName, enabled);
    }

    @Override
    public void setMicEnabled(String packageName, boolean enabled) {
        AppDatabase.getInstance().setMicEnabled(packageName, enabled);
    }
}
