/*
 * Holds package names in a public static set that includes this app's own package, read from
 * PSApplication's context when the class first loads.
 */
package quarino.protection.ignored;

import quarino.protection.PSApplication;

import java.util.Arrays;
import java.util.HashSet;

public class TrustedAppList {
    public static HashSet<String> trustedApps = new HashSet<>(Arrays.asList(
            PSApplication.getContext().getPackageName(),
            "mobileshield.antivirus",
            "shieldsoftdev.litecleaner",
            "privacy.shield"));

}
