/*
 * Stand-in for the store's in-app billing service, which can't be had here. It answers as the
 * store does for a user who has paid nothing: billing is supported, no purchase is owned and a
 * purchase never completes (the buy request ends as cancelled). Nothing in the app can make it
 * paid; only test code may add an owned purchase to the list below.
 */
package standin;

import java.util.ArrayList;
import java.util.List;

public final class BillingService {

    public static final int RESULT_OK = 0;
    public static final int RESULT_USER_CANCELED = 1;

    /**
     * The purchase data (JSON) of what the user owns: empty, as nothing is paid.
     */
    private static final List<String> owned = new ArrayList<>();

    private BillingService() {
    }

    public static int isBillingSupported(int apiVersion, String packageName, String type) {
        return RESULT_OK;
    }

    public static synchronized List<String> getPurchases(int apiVersion, String packageName, String type) {
        return new ArrayList<>(owned);
    }

    /**
     * There is no store to pay in, so the purchase never completes.
     */
    public static int buy(int apiVersion, String packageName, String sku, String type, String developerPayload) {
        return RESULT_USER_CANCELED;
    }
}
