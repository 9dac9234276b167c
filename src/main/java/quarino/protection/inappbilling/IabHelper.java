/*
 * Wraps BillingService calls for subscriptions in a callback API. startSetup must run once before
 * anything else and records whether subscriptions are supported. queryInventoryAsync and
 * launchPurchaseFlow share the asyncOperation flag, so a second call throws
 * IabAsyncInProgressException until the first call's posted task has started. The follow-up work
 * of each operation and its listener run in a task posted to the main-thread handler. After
 * dispose, later calls throw and queued tasks skip their listeners.
 */
package quarino.protection.inappbilling;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONException;

import standin.BillingService;

/**
 * Talks to the store's in-app billing service about the subscriptions the app sells: setup, the
 * owned purchases and a purchase. Only one asynchronous operation runs at a time, and listeners
 * are called on the main thread. The service is the billing stand-in in stubs/.
 */
public class IabHelper {

    /**
     * The store's codes pass through BillingResult unchanged; the two negative codes belong to the
     * helper: -1002 when purchase data fails to parse, -1003 when a purchase reported as OK is
     * absent from the inventory.
     */
    public static final int BILLING_RESPONSE_RESULT_OK = 0;
    public static final int IABHELPER_BAD_RESPONSE = -1002;
    public static final int IABHELPER_UNKNOWN_PURCHASE_RESPONSE = -1003;

    public static final String ITEM_TYPE_SUBS = "subs";

    private static final int API_VERSION = 3;

    private final Context context;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private boolean setupDone;
    private boolean disposed;
    private boolean subscriptionsSupported;
    /**
     * Name of the running asynchronous operation, null when none; only the synchronized flag
     * methods read or write it.
     */
    private String asyncOperation;

    /**
     * @param base64PublicKey the app's key in the store; the stand-in signs nothing, so it is not
     *                        used
     */
    public IabHelper(Context context, String base64PublicKey) {
        // Keeps only the application context, so the helper holds no reference to the caller's
        // activity.
        this.context = context.getApplicationContext();
    }

    public void startSetup(final OnSetupFinishedListener listener) {
        checkNotDisposed();
        if (setupDone) {
            throw new IllegalStateException("IAB helper is already set up.");
        }
        int response = BillingService.isBillingSupported(API_VERSION, context.getPackageName(), ITEM_TYPE_SUBS);
        // Any response other than 0 marks subscriptions unsupported, but setup still counts as
        // done, so queries and purchases stay callable.
        subscriptionsSupported = response == BILLING_RESPONSE_RESULT_OK;
        setupDone = true;
        final BillingResult result = new BillingResult(response,
                subscriptionsSupported ? "Setup successful." : "Subscriptions not supported.");
        // The result is known at this point, but it is posted so that the listener runs on the
        // main thread; a dispose before the task runs drops it.
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (!disposed) {
                    listener.onSetupFinished(result);
                }
            }
        });
    }

    public boolean subscriptionsSupported() {
        checkNotDisposed();
        return subscriptionsSupported;
    }

    public void queryInventoryAsync(final QueryInventoryListener listener) throws IabAsyncInProgressException {
        checkSetupDone("queryInventory");
        flagStartAsync("refresh inventory");
        handler.post(new Runnable() {
            @Override
            public void run() {
                // The flag is cleared before querying, so the listener may start the next
                // operation from its own callback.
                flagEndAsync();
                BillingInventory inventory = new BillingInventory();
                BillingResult result = queryPurchases(inventory);
                if (!disposed) {
                    // The listener gets the inventory even on failure; purchases parsed before the
                    // bad entry stay in it.
                    listener.onQueryInventoryFinished(result, inventory);
                }
            }
        });
    }

    /**
     * Asks the store to buy the subscription. When the store completes the purchase, the listener
     * gets the owned purchase; otherwise the store's answer as a failure.
     */
    public void launchPurchaseFlow(Activity activity, final String sku, int requestCode,
                                   final PurchaseFinishedListener listener, String extraData)
            throws IabAsyncInProgressException {
        checkSetupDone("launchPurchaseFlow");
        flagStartAsync("launchPurchaseFlow");
        // buy runs on the calling thread; only the follow-up step is posted.
        final int response = BillingService.buy(API_VERSION, context.getPackageName(), sku, ITEM_TYPE_SUBS, extraData);
        handler.post(new Runnable() {
            @Override
            public void run() {
                flagEndAsync();
                BillingInventory inventory = new BillingInventory();
                // A buy code of 0 is confirmed by reading the owned purchases. Any other code
                // becomes the result, and the purchase is null because the inventory stays empty.
                BillingResult result = response == BILLING_RESPONSE_RESULT_OK
                        ? queryPurchases(inventory) : new BillingResult(response, "Purchase not completed.");
                BillingPurchase purchase = inventory.getPurchase(sku);
                // Example: buy returns 0 but getPurchases lists nothing for this sku, so the
                // result becomes -1003 and the listener gets a failure with a null purchase.
                if (result.isSuccess() && purchase == null) {
                    result = new BillingResult(IABHELPER_UNKNOWN_PURCHASE_RESPONSE, "Purchase not found.");
                }
                if (!disposed) {
                    listener.onIabPurchaseFinished(result, purchase);
                }
            }
        });
    }

    /**
     * The stand-in store shows no buy screen, so no activity result is the helper's.
     */
    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        return false;
    }

    /**
     * Sets flags only: queued tasks still run but skip their listeners, and every later public
     * call throws IllegalStateException.
     */
    public void dispose() {
        setupDone = false;
        disposed = true;
    }

    private BillingResult queryPurchases(BillingInventory inventory) {
        try {
            // Each string must be JSON with a productId; the first one that fails to parse ends
            // the loop with -1002.
            for (String data : BillingService.getPurchases(API_VERSION, context.getPackageName(), ITEM_TYPE_SUBS)) {
                // The inventory is keyed by SKU, so two purchases of one SKU leave only the later
                // one.
                inventory.addPurchase(new BillingPurchase(data));
            }
        } catch (JSONException e) {
            return new BillingResult(IABHELPER_BAD_RESPONSE, "Bad purchase data: " + e.getMessage());
        }
        return new BillingResult(BILLING_RESPONSE_RESULT_OK, "Inventory refresh successful.");
    }

    private void checkNotDisposed() {
        if (disposed) {
            throw new IllegalStateException("IabHelper was disposed of, so it cannot be used.");
        }
    }

    private void checkSetupDone(String operation) {
        checkNotDisposed();
        if (!setupDone) {
            throw new IllegalStateException("IAB helper is not set up. Can't perform operation: " + operation);
        }
    }

    /**
     * Synchronized on the helper, so two threads starting operations at the same time cannot both
     * find the flag empty.
     */
    private synchronized void flagStartAsync(String operation) throws IabAsyncInProgressException {
        if (asyncOperation != null) {
            throw new IabAsyncInProgressException("Can't start async operation (" + operation
                    + ") because another async operation (" + asyncOperation + ") is in progress.");
        }
        asyncOperation = operation;
    }

    private synchronized void flagEndAsync() {
        asyncOperation = null;
    }

    public static class IabAsyncInProgressException extends Exception {
        public IabAsyncInProgressException(String message) {
            super(message);
        }
    }

    public interface OnSetupFinishedListener {
        void onSetupFinished(BillingResult result);
    }

    public interface QueryInventoryListener {
        void onQueryInventoryFinished(BillingResult result, BillingInventory inventory);
    }

    public interface PurchaseFinishedListener {
        void onIabPurchaseFinished(BillingResult result, BillingPurchase purchase);
    }
}
