/*
 * Rates the risk of one installed package. scan reads the package's requested permissions and its
 * installer from the PackageManager. When a dex stream was given, it parses it with dexlib2 and
 * keeps the referenced methods whose class is in SENSITIVE_CLASSES. Both sets go to
 * PermissionAnalyzer for a base score, to which scan adds 10 for a non-system package with no
 * installer, and the result goes with the app label and package name into a StatusInfo. Errors are
 * logged, and the StatusInfo is returned with whatever was set before the failure.
 */
package quarino.protection.utilities;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PermissionInfo;
import android.util.Log;

import quarino.protection.ignored.StatusInfo;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

import org.jf.dexlib2.Opcodes;
import org.jf.dexlib2.dexbacked.DexBackedDexFile;
import org.jf.dexlib2.dexbacked.reference.DexBackedMethodReference;

public class AppScanner {

    private static final String TAG = AppScanner.class.getSimpleName();
    /**
     * Dex type descriptors in lowercase, so the class android.net.Uri appears as landroid/net/uri;
     * here.
     */
    private static HashSet<String> SENSITIVE_CLASSES = new HashSet<>();
    private final InputStream dexStream;
    private final InputStream apkStream;
    private String packageName;
    private PackageManager packageManager;
    private ApplicationInfo applicationInfo;
    private PackageInfo packageInfo;
    private List<String> permissions;
    private PermissionAnalyzer riskScorer;
    private String installerPackage;
    private Context context;
    private List<DexBackedMethodReference> dexMethods;
    private HashSet<String> apiCalls;

    static {
        SENSITIVE_CLASSES.add("landroid/net/uri;");
        SENSITIVE_CLASSES.add("landroid/telephony/telephonymanager;");
        SENSITIVE_CLASSES.add("landroid/location/locationmanager;");
        SENSITIVE_CLASSES.add("landroid/location/location;");
        SENSITIVE_CLASSES.add("landroid/telephony/smsmanager;");
        SENSITIVE_CLASSES.add("ljava/net/urlencoder;");
        SENSITIVE_CLASSES.add("ljava/net/uri;");
        SENSITIVE_CLASSES.add("ljava/net/httpurlconnection;");
        SENSITIVE_CLASSES.add("landroid/telephony/smsmanager;");
        SENSITIVE_CLASSES.add("landroid/content/contentresolver;");
        SENSITIVE_CLASSES.add("landroid/database/cursor;");
        SENSITIVE_CLASSES.add("ljava/io/bufferedreader;");
        SENSITIVE_CLASSES.add("landroid/content/pm/packagemanager;");
        SENSITIVE_CLASSES.add("ljava/net/inetaddress;");
    }

    public AppScanner(Context context, String packageName, InputStream dexStream, InputStream apkStream) {
        this.context = context;
        this.packageName = packageName;
        this.permissions = new ArrayList<>();
        this.dexMethods = new ArrayList<>();
        this.dexStream = dexStream;
        this.apkStream = apkStream;
    }

    public StatusInfo scan() {
        packageManager = this.context.getPackageManager();

        StatusInfo info = new StatusInfo();

        try {
            this.packageInfo =
                    packageManager.getPackageInfo(packageName, PackageManager.GET_PERMISSIONS);
            this.applicationInfo =
                    this.packageManager.getApplicationInfo(packageName, PackageManager.GET_META_DATA);
            this.installerPackage = packageManager.getInstallerPackageName(packageName);

            collectPermissions(packageInfo);

            if (this.dexStream != null) {
                collectApiCalls();
            }
            // Without a dex stream, or if parsing fails before the set is created, apiCalls is
            // still null when handed to the analyzer.
            this.riskScorer = new PermissionAnalyzer(permissions, apiCalls);

            int risk = riskScorer.computeRiskScore();

            // FLAG_SYSTEM is the bit value 1, so the masked flags are 0 or 1 and != 1 means not a
            // system app; for example, a base score of 25 for a user app with no installer becomes
            // 35.
            if (installerPackage == null && (applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) != 1) {
                // non-system apps without a known installer get extra risk
                risk += 10;
            }

            info.setTitle(applicationInfo.loadLabel(packageManager).toString());
            info.setDescription(packageInfo.packageName);
            info.setCount(risk);
            // Enabled marks exactly the packages with no recorded installer, system packages
            // included.
            info.setEnabled(installerPackage == null ? true : false);

        } catch (PackageManager.NameNotFoundException e) {
            // For a package that is not found, the returned StatusInfo has none of its fields set
            // by this method.
            Log.e(TAG, "scan: Name not found: " + packageName);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return info;
    }

    private void collectPermissions(PackageInfo packageInfo) {
        // A package that requests nothing has a null or empty array and adds no permissions.
        if ((packageInfo.requestedPermissions != null) && (packageInfo.requestedPermissions.length > 0)) {

            for (String perm : packageInfo.requestedPermissions) {

                try {
                    // Each name is resolved through the PackageManager; a name the system cannot
                    // resolve throws, is printed, and is left out while the loop goes on.
                    PermissionInfo pi = packageManager.getPermissionInfo(perm, PackageManager.GET_META_DATA);
                    this.permissions.add(pi.name);
                } catch (PackageManager.NameNotFoundException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    private void collectApiCalls() {

        try {
            DexBackedDexFile dexFile = DexBackedDexFile.fromInputStream(Opcodes.getDefault(), dexStream);

            // The method section lists every method reference in the dex, including calls into
            // framework classes, not only the methods the app defines.
            dexMethods = dexFile.getMethodSection();
            apiCalls = new HashSet<>();

            for (DexBackedMethodReference method : dexMethods) {

                // Lowercased to match the lowercase entries of SENSITIVE_CLASSES. Each stored
                // entry is the method name, a colon, then the lowercased class.
                String declaringClass = method.getDefiningClass().toLowerCase();

                // For example, a reference to getDeviceId on Landroid/telephony/TelephonyManager;
                // is stored as getDeviceId:landroid/telephony/telephonymanager;.
                if (SENSITIVE_CLASSES.contains(declaringClass)) {
                    this.apiCalls.add(method.getName() + ":" + method.getDefiningClass().toLowerCase());
                }
            }

        } catch (Exception e) {
            // A failure partway through the loop keeps the entries added so far; a failure while
            // parsing leaves apiCalls as it was, null on a first scan.
            Log.e(TAG, "handleApiCalls: error, no methods added");
        }
    }

}
