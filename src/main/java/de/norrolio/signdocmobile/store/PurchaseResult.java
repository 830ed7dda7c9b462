package de.norrolio.signdocmobile.store;

/**
 * Represents the result of an in-app billing operation.
 * A result is composed of a response code (an integer) and possibly a
 * message (String). You can get those by calling
 * {@link #getResponse} and {@link #getMessage()}, respectively. You
 * can also inquire whether a result is a success or a failure by
 * calling {@link #isSuccess()} and {@link #isFailure()}.
 */
public class PurchaseResult {
    IPurchaseManager mStore;
    int mResponse;
    String mMessage;

    public PurchaseResult(IPurchaseManager store, int response, String message) {
        mStore = store;
        mResponse = response;
        mMessage = message;
    }

    public IPurchaseManager getStore()
    {
        return mStore;
    }

    public int getResponse() {
        return mResponse;
    }

    public String getMessage() {
        return mMessage;
    }

    /**
     * Zero is the only response code counted as success; every other value, negative ones
     * included, is a failure.
     */
    public boolean isSuccess() {
        return mResponse == 0;
    }

    public boolean isFailure() {
        return !isSuccess();
    }

    /**
     * Only the message goes into the text, not the response code.
     */
    public String toString() {
        return "IabResult: " + getMessage();
    }
}
