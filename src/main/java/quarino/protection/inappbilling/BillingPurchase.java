/*
 * Holds one store purchase parsed from its JSON: productId becomes the SKU, and autoRenewing is
 * false when that key is absent. The raw text is kept only for toString.
 */
package quarino.protection.inappbilling;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A purchase the store reports, read from its purchase data (JSON).
 */
public class BillingPurchase {

    private final String originalJson;
    private final String sku;
    private final boolean autoRenewing;

    public BillingPurchase(String jsonPurchaseInfo) throws JSONException {
        originalJson = jsonPurchaseInfo;
        JSONObject o = new JSONObject(jsonPurchaseInfo);
        // getString throws JSONException when productId is missing, which queryPurchases turns
        // into a -1002 result.
        sku = o.getString("productId");
        autoRenewing = o.optBoolean("autoRenewing");
    }

    public String getSku() {
        return sku;
    }

    public boolean isAutoRenewing() {
        return autoRenewing;
    }

    @Override
    public String toString() {
        return "BillingPurchase: " + originalJson;
    }
}
