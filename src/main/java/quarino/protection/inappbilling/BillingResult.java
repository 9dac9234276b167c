/*
 * Pairs a store response code with a message. Only code 0 counts as success, so the helper's own
 * negative codes, such as -1002, are failures.
 */
package quarino.protection.inappbilling;

/**
 * The outcome of a billing operation: the store's response code and a message.
 */
public class BillingResult {

    private final int response;
    private final String message;

    public BillingResult(int response, String message) {
        this.response = response;
        this.message = message;
    }

    public int getResponse() {
        return response;
    }

    public boolean isSuccess() {
        return response == IabHelper.BILLING_RESPONSE_RESULT_OK;
    }

    public boolean isFailure() {
        return !isSuccess();
    }

    @Override
    public String toString() {
        return "BillingResult: " + message + " (response: " + response + ")";
    }
}
