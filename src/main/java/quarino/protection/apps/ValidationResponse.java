package quarino.protection.apps;

/**
 * The answer to appvalidation.php, read by Gson. Status 1 means the app is valid.
 */
public class ValidationResponse {

    private int status;

    public int getStatus() {
        return status;
    }
}
