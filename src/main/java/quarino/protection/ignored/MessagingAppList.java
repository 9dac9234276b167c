/*
 * Holds package names in one public static HashSet that is built when the class loads, so checks
 * by exact, case-sensitive package name are quick.
 */
package quarino.protection.ignored;

import java.util.Arrays;
import java.util.HashSet;

public class MessagingAppList {
    public static HashSet<String> messagingApps = new HashSet<>(Arrays.asList(
            "com.viber.voip",
            "com.whatsapp",
            "com.skype.raider",
            "com.facebook.orca",
            "com.facebook.katana",
            "com.facebook.lite",
            "com.instagram.android",
            "org.mozilla.firefox",
            "com.linkedin.android",
            "com.twitter.android"));

}
