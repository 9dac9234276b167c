/*
 * Keeps scan selections in the SQLite database "scanPrefsDb" in two tables: stack holds ordered
 * paths and selected_files holds chosen files. One shared helper is handed out by getInstance.
 * clearAll empties both tables together.
 */
package quarino.protection.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class ScanPrefsDatabase extends SQLiteOpenHelper {
    private final static String TAG = ScanPrefsDatabase.class.getSimpleName();
    /**
     * Created on the first getInstance call and returned by every later call.
     */
    private static ScanPrefsDatabase instance;

    private ScanPrefsDatabase(Context context) {
        super(context, "scanPrefsDb", null, 3);
    }

    /**
     * Only the first call's context builds the helper, and contexts passed in later calls are
     * ignored.
     */
    public static ScanPrefsDatabase getInstance(Context context) {
        if (instance == null) {
            instance = new ScanPrefsDatabase(context);
        }
        return instance;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        final String CREATE_STACK_TABLE = "CREATE TABLE stack(" +
                "id INTEGER PRIMARY KEY AUTOINCREMENT," +
                "path TEXT," +
                "order_num INT," +
                "created_at DATETIME," +
                "updated_at DATETIME)";
        db.execSQL(CREATE_STACK_TABLE);
        final String CREATE_FILES_TABLE = "CREATE TABLE selected_files(" +
                "id INTEGER PRIMARY KEY AUTOINCREMENT," +
                "path TEXT," +
                "installed_app INTEGER," +
                "created_at DATETIME," +
                "updated_at DATETIME)";
        db.execSQL(CREATE_FILES_TABLE);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // A version change discards all stored rows.
        db.execSQL("DROP TABLE IF EXISTS stack");
        db.execSQL("DROP TABLE IF EXISTS selected_files");
        onCreate(db);
    }

    /**
     * Returns the total rows removed from both tables, so 2 stack rows plus 3 files give 5. It is
     * synchronized on the shared helper.
     */
    public synchronized int clearAll() {
        SQLiteDatabase db = this.getWritableDatabase();
        int countResult = db.delete("stack", null, null);
        countResult += db.delete("selected_files", null, null);
        return countResult;
    }
}
