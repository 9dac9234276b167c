package quarino.protection.inappbilling;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Receives the store's "com.android.vending.billing.PURCHASES_UPDATED" broadcast and tells the
 * listener, which queries the inventory again.
 */
public class BillingReceiver extends BroadcastReceiver {

    public interface PurchaseListener {
        void onPurchasesUpdated();
    }

    private final PurchaseListener listener;

    public BillingReceiver(PurchaseListener listener) {
        this.listener = listener;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (listener != null) {
            listener.onPurchasesUpdated();
        }
    }
}
