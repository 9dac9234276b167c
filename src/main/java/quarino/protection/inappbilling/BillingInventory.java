package quarino.protection.inappbilling;

import java.util.HashMap;
import java.util.Map;

/**
 * The purchases the user owns, by SKU.
 */
public class BillingInventory {

    private final Map<String, BillingPurchase> purchases = new HashMap<>();

    void addPurchase(BillingPurchase purchase) {
        purchases.put(purchase.getSku(), purchase);
    }

    /**
     * The purchase of the SKU, null when it is not owned.
     */
    public BillingPurchase getPurchase(String sku) {
        return purchases.get(sku);
    }
}
