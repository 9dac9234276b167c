/*
 * Scores an app's risk from its declared permission names and the API calls found in it.
 * computeRiskScore builds two fixed rule tables on every call, one of permission sets and one of
 * API-call lists, and adds up the weight of each rule that matches. A single-permission rule
 * scores 3 and a permission combination scores 5. Each API-call combination also scores 5 but
 * needs every listed call to be present. The inputs are kept by reference and only read.
 */
package quarino.protection.utilities;

import android.util.Log;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

public class PermissionAnalyzer {
    private static final String logTag = PermissionAnalyzer.class.getSimpleName();

    /**
     * Looked up by each API combination. A null or empty set scores nothing from any combination.
     */
    private final HashSet<String> apiCalls;
    /**
     * The declared permission names. A null or empty list makes every permission rule score 0.
     * Duplicates are removed before matching but still count toward the list's size.
     */
    private final List<String> permissions;

    public PermissionAnalyzer(List<String> permissions, HashSet<String> apiCalls) {
        this.permissions = permissions;
        this.apiCalls = apiCalls;
    }

    /**
     * Example: permissions READ_SMS, WRITE_SMS and SEND_SMS score 3 for each of their single
     * rules, plus 5 for the write-and-send pair, 14 in all before any API combination is added.
     * The rule tables are rebuilt on each call, so scoring the same input twice gives the same
     * total.
     */
    public int computeRiskScore() {
        int riskScore = 0;
        // These rules are checked against permissions.
        List<PermissionRule> dangerousPermissions = buildPermissionRules();
        for (PermissionRule dangerousPermission : dangerousPermissions) {
            riskScore += dangerousPermission.matchPermissions(permissions);
        }
        // These combinations are checked against apiCalls. The names are lowercase
        // "method:lclass;" strings, and contains() is exact, so inputs must use the same form.
        List<PermissionCombination> dangerousCombinations = buildApiCombinations();
        for (PermissionCombination dangerousCombination : dangerousCombinations) {
            riskScore += dangerousCombination.matchApiCalls(apiCalls);
        }
        return riskScore;
    }

    //function returns all permission rules sets, based on which risk score is calculated
    private List<PermissionRule> buildPermissionRules() {
        // Nine single-permission rules at weight 3 come first, then seven multi-permission rules
        // at weight 5. Only the INTERNET and WRITE_EXTERNAL_STORAGE rules set requireAll.
        List<PermissionRule> permissionRules = new ArrayList<>();

        //read sms
        HashSet<String> smsRead = new HashSet<>();
        smsRead.add("android.permission.READ_SMS");
        permissionRules.add(new PermissionRule(smsRead, false, 3));

        //write sms
        HashSet<String> smsWrite = new HashSet<>();
        smsWrite.add("android.permission.WRITE_SMS");
        permissionRules.add(new PermissionRule(smsWrite, false, 3));

        //receive sms
        HashSet<String> smsReceive = new HashSet<>();
        smsReceive.add("android.permission.RECEIVE_SMS");
        permissionRules.add(new PermissionRule(smsReceive, false, 3));

        //write contacts
        HashSet<String> writeContacts = new HashSet<>();
        writeContacts.add("android.permission.WRITE_CONTACTS");
        permissionRules.add(new PermissionRule(writeContacts, false, 3));

        //write APN settings
        HashSet<String> writeApnSettings = new HashSet<>();
        writeApnSettings.add("android.permission.WRITE_APN_SETTINGS");
        permissionRules.add(new PermissionRule(writeApnSettings, false, 3));

        //change network state
        HashSet<String> changeNetworkState = new HashSet<>();
        changeNetworkState.add("android.permission.CHANGE_NETWORK_STATE");
        permissionRules.add(new PermissionRule(changeNetworkState, false, 3));

        //call dangerous permission
        HashSet<String> dangerousPermission = new HashSet<>();
        dangerousPermission.add("android.permission.SEND_SMS");
        permissionRules.add(new PermissionRule(dangerousPermission, false, 3));

        //internet
        HashSet<String> internetPermission = new HashSet<>();
        internetPermission.add("android.permission.INTERNET");
        // With requireAll true, this rule scores 3 only when the permission list has exactly one
        // entry, INTERNET itself. An app that declares INTERNET and anything else gets 0 from this
        // rule.
        permissionRules.add(new PermissionRule(internetPermission, true, 3));

        //write external storage
        HashSet<String> writeExternalStorage = new HashSet<>();
        writeExternalStorage.add("android.permission.WRITE_EXTERNAL_STORAGE");
        permissionRules.add(new PermissionRule(writeExternalStorage, true, 3));

        //second set
        //send permissions combinations
        //write sms, receive sms
        HashSet<String> firstCombination = new HashSet<>();
        firstCombination.add("android.permission.WRITE_SMS");
        firstCombination.add("android.permission.RECEIVE_SMS");
        // A combination still scores when its permissions appear among others, because requireAll
        // is false. Example: WRITE_SMS, RECEIVE_SMS and INTERNET score 5 here on top of 3 each
        // from the WRITE_SMS and RECEIVE_SMS rules, 11 in all, while the INTERNET rule gives 0.
        permissionRules.add(new PermissionRule(firstCombination, false, 5));

        //write sms, send sms
        HashSet<String> secondCombination = new HashSet<>();
        secondCombination.add("android.permission.WRITE_SMS");
        secondCombination.add("android.permission.SEND_SMS");
        permissionRules.add(new PermissionRule(secondCombination, false, 5));

        //internet, write external storage
        HashSet<String> thirdCombination = new HashSet<>();
        thirdCombination.add("android.permission.INTERNET");
        thirdCombination.add("android.permission.WRITE_EXTERNAL_STORAGE");
        // Scores 5 whenever both are present, even though the single INTERNET and
        // WRITE_EXTERNAL_STORAGE rules then give 0, because the list has more than one entry.
        permissionRules.add(new PermissionRule(thirdCombination, false, 5));

        //internet, record audio, read phone state, modify phone state
        HashSet<String> fourthCombination = new HashSet<>();
        fourthCombination.add("android.permission.INTERNET");
        fourthCombination.add("android.permission.RECORD_AUDIO");
        fourthCombination.add("android.permission.READ_PHONE_STATE");
        fourthCombination.add("android.permission.MODIFY_PHONE_STATE");
        permissionRules.add(new PermissionRule(fourthCombination, false, 5));

        //fine location, boot completed, internet
        HashSet<String> fifthCombination = new HashSet<>();
        fifthCombination.add("android.permission.ACCESS_FINE_LOCATION");
        fifthCombination.add("android.permission.RECEIVE_BOOT_COMPLETED");
        fifthCombination.add("android.permission.INTERNET");
        permissionRules.add(new PermissionRule(fifthCombination, false, 5));

        //coarse location, boot completed, internet
        HashSet<String> sixthCombination = new HashSet<>();
        sixthCombination.add("android.permission.ACCESS_COARSE_LOCATION");
        sixthCombination.add("android.permission.RECEIVE_BOOT_COMPLETED");
        sixthCombination.add("android.permission.INTERNET");
        permissionRules.add(new PermissionRule(sixthCombination, false, 5));

        //outgoing calls, record audio, internet
        HashSet<String> seventhCombination = new HashSet<>();
        seventhCombination.add("android.permission.PROCESS_OUTGOING_CALLS");
        seventhCombination.add("android.permission.RECORD_AUDIO");
        seventhCombination.add("android.permission.INTERNET");
        permissionRules.add(new PermissionRule(seventhCombination, false, 5));

        return permissionRules;
    }

    //function returns all api call names combinations, based on which risk score is calculated
    private List<PermissionCombination> buildApiCombinations() {
        // Seven API-call lists, each worth 5. A name shared by several lists, such as
        // parse:landroid/net/uri;, counts toward each list it appears in.
        List<PermissionCombination> permissionCombinations = new ArrayList<>();

        //geolocation spying
        List<String> firstCombinationApiList = new ArrayList<>();
        // This combination scores only if every one of these seven names is in apiCalls; six of
        // them present scores nothing.
        firstCombinationApiList.add("getdeviceid:landroid/telephony/telephonymanager;");
        firstCombinationApiList.add("getlastknownlocation:landroid/location/locationmanager;");
        firstCombinationApiList.add("getlatitude:landroid/location/location;");
        firstCombinationApiList.add("getlongitude:landroid/location/location;");
        firstCombinationApiList.add("sendtextmessage:landroid/telephony/smsmanager;");
        firstCombinationApiList.add("parse:landroid/net/uri;");
        firstCombinationApiList.add("getbestprovider:landroid/location/locationmanager;");
        permissionCombinations.add(new PermissionCombination(firstCombinationApiList, 5));

        //remote location tracker
        List<String> secondCombinationApiList = new ArrayList<>();
        secondCombinationApiList.add("encode:ljava/net/urlencoder;");
        secondCombinationApiList.add("getquery:ljava/net/uri;");
        secondCombinationApiList.add("connect:ljava/net/httpurlconnection;");
        secondCombinationApiList.add("geturl:ljava/net/httpurlconnection;");
        secondCombinationApiList.add("getheaderfield:ljava/net/httpurlconnection;");
        secondCombinationApiList.add("getbestprovider:landroid/location/locationmanager;");
        secondCombinationApiList.add("getlatitude:landroid/location/location;");
        secondCombinationApiList.add("getlongitude:landroid/location/location;");
        secondCombinationApiList.add("sendtextmessage:landroid/telephony/smsmanager;");
        permissionCombinations.add(new PermissionCombination(secondCombinationApiList, 5));

        //parameter harvest. intent received & parameter harvest
        List<String> thirdCombinationApiList = new ArrayList<>();
        thirdCombinationApiList.add("parse:landroid/net/uri;");
        thirdCombinationApiList.add("query:landroid/content/contentresolver;");
        thirdCombinationApiList.add("movetonext:landroid/database/cursor;");
        thirdCombinationApiList.add("getcolumnindex:landroid/database/cursor;");
        thirdCombinationApiList.add("getstring:landroid/database/cursor;");
        thirdCombinationApiList.add("close:landroid/database/cursor;");
        thirdCombinationApiList.add("movetolast:landroid/database/cursor;");
        thirdCombinationApiList.add("movetoprevious:landroid/database/cursor;");
        permissionCombinations.add(new PermissionCombination(thirdCombinationApiList, 5));

        //IMEI harvest & dev3
        List<String> fourthCombinationApiList = new ArrayList<>();
        fourthCombinationApiList.add("parse:landroid/net/uri;");
        fourthCombinationApiList.add("encode:ljava/net/urlencoder;");
        fourthCombinationApiList.add("openstream:ljava/net/url;");
        fourthCombinationApiList.add("getdeviceid:landroid/telephony/telephonymanager;");
        fourthCombinationApiList.add("getline1number:landroid/telephony/telephonymanager;");
        fourthCombinationApiList.add("getnetworkcountryiso:landroid/telephony/telephonymanager;");
        fourthCombinationApiList.add("getnetworkoperatorname:landroid/telephony/telephonymanager;");
        fourthCombinationApiList.add("readline:ljava/io/bufferedreader;");
        fourthCombinationApiList.add("hassystemfeature:landroid/content/pm/packagemanager;");
        permissionCombinations.add(new PermissionCombination(fourthCombinationApiList, 5));

        //call interception
        List<String> fifthCombinationApiList = new ArrayList<>();
        fifthCombinationApiList.add("getlocalhost:ljava/net/inetaddress;");
        fifthCombinationApiList.add("gethostname:ljava/net/inetaddress;");
        fifthCombinationApiList.add("openstream:ljava/net/url;");
        fifthCombinationApiList.add("getbyname:ljava/net/inetaddress;");
        fifthCombinationApiList.add("equals:ljava/net/inetaddress;");
        fifthCombinationApiList.add("hashcode:ljava/net/inetaddress;");
        fifthCombinationApiList.add("parse:landroid/net/uri;");
        fifthCombinationApiList.add("getdefault:landroid/telephony/smsmanager;");
        fifthCombinationApiList.add("dividemessage:landroid/telephony/smsmanager;");
        fifthCombinationApiList.add("sendtextmessage:landroid/telephony/smsmanager;");
        fifthCombinationApiList.add("getdeviceid:landroid/telephony/telephonymanager;");
        fifthCombinationApiList.add("listen:landroid/telephony/telephonymanager;");
        permissionCombinations.add(new PermissionCombination(fifthCombinationApiList, 5));

        //create victim profile
        List<String> sixthCombinationApiList = new ArrayList<>();
        sixthCombinationApiList.add("encode:ljava/net/urlencoder;");
        // The <init> entries name constructor calls and are compared like any other string.
        sixthCombinationApiList.add("<init>:ljava/net/uri;");
        sixthCombinationApiList.add("hasaccuracy:landroid/location/location;");
        sixthCombinationApiList.add("distanceto:landroid/location/location;");
        sixthCombinationApiList.add("gettime:landroid/location/location;");
        sixthCombinationApiList.add("getaccuracy:landroid/location/location;");
        sixthCombinationApiList.add("getlatitude:landroid/location/location;");
        sixthCombinationApiList.add("getlongitude:landroid/location/location;");
        sixthCombinationApiList.add("getprovider:landroid/location/location;");
        sixthCombinationApiList.add("requestlocationupdates:landroid/location/locationmanager;");
        sixthCombinationApiList.add("<init>:landroid/location/location;");
        sixthCombinationApiList.add("setaccuracy:landroid/location/location;");
        permissionCombinations.add(new PermissionCombination(sixthCombinationApiList, 5));

        //Remote SMS Control
        List<String> seventhCombinationApiList = new ArrayList<>();
        seventhCombinationApiList.add("encode:ljava/net/urlencoder;");
        seventhCombinationApiList.add("<init>:ljava/net/url;");
        seventhCombinationApiList.add("openconnection:ljava/net/url;");
        seventhCombinationApiList.add("getline1number:landroid/telephony/telephonymanager;");
        seventhCombinationApiList.add("getdefault:landroid/telephony/smsmanager;");
        seventhCombinationApiList.add("sendtextmessage:landroid/telephony/smsmanager;");
        seventhCombinationApiList.add("getdisplayoriginatingaddress:landroid/telephony/smsmessage;");
        seventhCombinationApiList.add("getmessagebody:landroid/telephony/smsmessage;");
        seventhCombinationApiList.add("createfrompdu:landroid/telephony/smsmessage;");
        permissionCombinations.add(new PermissionCombination(seventhCombinationApiList, 5));

        return permissionCombinations;
    }

    /**
     * Matches a set of permission names against an app's list. With requireAll false it needs
     * every member of the set to be in the list. With requireAll true the list's size must also
     * equal the set's size, so the list may hold nothing else.
     */
    private class PermissionRule {
        private HashSet<String> requiredNames;
        private boolean requireAll;
        private int weight;

        public PermissionRule(HashSet<String> requiredNames, boolean requireAll, int weight) {
            this.requiredNames = requiredNames;
            this.requireAll = requireAll;
            this.weight = weight;
        }

        /**
         * Copies the list into a set so each distinct name is counted at most once, and decrements
         * remaining for each name the rule's set contains. Because both sides are sets, remaining
         * reaches 0 exactly when every required name is present. Example: rule {WRITE_SMS,
         * SEND_SMS} with list [SEND_SMS, SEND_SMS, WRITE_SMS] takes remaining from 2 to 1 to 0 and
         * scores the weight when requireAll is false.
         */
        public int matchPermissions(List<String> permissionNames) {
            if (permissionNames == null || permissionNames.size() == 0) {
                return 0;
            }

            // Counts down once per distinct list entry found in the set, so a repeated entry
            // counts once.
            int remaining = requiredNames.size();

            for (String permissionName : new HashSet<>(permissionNames)) {
                if (requiredNames.contains(permissionName)) {
                    remaining--;
                }
            }

            if (remaining == 0) {
                if (!requireAll) {
                    return weight;
                } else if (requiredNames.size() == permissionNames.size()) {
                    return weight;
                }
            }

            return 0;
        }
    }

    /**
     * An API-call list that scores its weight only when apiCalls contains every name in it.
     */
    private class PermissionCombination {
        private List<String> combinationNames;
        private int weight;

        public PermissionCombination(List<String> combinationNames, int weight) {
            this.combinationNames = combinationNames;
            this.weight = weight;
        }

        /**
         * Walks the names in list order and returns 0 at the first one apiCalls lacks. Reaching
         * the end therefore returns the weight and logs the find. A null or empty apiCalls returns
         * 0 before the walk starts, and each lookup is exact, case included.
         */
        public int matchApiCalls(HashSet<String> apiCalls) {
            if (apiCalls == null || apiCalls.size() == 0) {
                return 0;
            }

            int remaining = combinationNames.size();

            for (String apiCall : combinationNames) {
                if (apiCalls.contains(apiCall)) {
                    remaining--;
                } else {
                    return 0;
                }
            }

            if (remaining == 0) {
                Log.e(logTag, "analyse: FOUND COMBINATION");
                return weight;
            } else {
                return 0;
            }
        }
    }
}
