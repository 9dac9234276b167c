package quarino.protection.apps;

/**
 * The licence server's answer to codeverification.php, read by Gson: the licence type ("code",
 * "trial" or another) and its expiry in milliseconds since 1970.
 */
public class LicenseInfo {

    private String type;
    private long expiry;

    public String getType() {
        return type;
    }

    public long getExpiry() {
        return expiry;
    }
}
