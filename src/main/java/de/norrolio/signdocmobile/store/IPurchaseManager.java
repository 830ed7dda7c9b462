package de.norrolio.signdocmobile.store;

import android.app.Activity;
import android.content.Intent;

import java.util.List;

/**
 * Store-independent purchase interface. Results arrive through the listeners, each carrying a
 * PurchaseResult.
 */
public interface IPurchaseManager {
	/**
	 * Manager errors are negative from -1001 down. Store billing codes are 0 and above, so the two
	 * ranges never overlap. The base value itself is not a result.
	 */
	public final static int PURCHASE_MANAGER_ERROR_BASE = -1000;
	public final static int PURCHASE_MANAGER_REMOTE_EXCEPTION = -1001;
	public final static int PURCHASE_MANAGER_BAD_RESPONSE = -1002;
	public final static int PURCHASE_MANAGER_VERIFICATION_FAILED = -1003;
	public final static int PURCHASE_MANAGER_SEND_INTENT_FAILED = -1004;
	public final static int PURCHASE_MANAGER_USER_CANCELLED = -1005;
	public final static int PURCHASE_MANAGER_UNKNOWN_PURCHASE_RESPONSE = -1006;
	public final static int PURCHASE_MANAGER_MISSING_TOKEN = -1007;
	public final static int PURCHASE_MANAGER_UNKNOWN_ERROR = -1008;
	public final static int PURCHASE_MANAGER_SUBSCRIPTIONS_NOT_AVAILABLE = -1009;
	/**
	 * Keep new manager error codes below this one and unique.
	 */
	public final static int PURCHASE_MANAGER_INVALID_CONSUMPTION = -1010;
	
	/**
	 * Billing response codes used to generalize the results
	 * reported by the implementing classes.
	 */
	public final static int BILLING_RESPONSE_RESULT_OK = 0; // [success] (successful operation and no further information)
	/**
	 * Code 1 counts as success for the caller, even though nothing is bought.
	 */
	public final static int BILLING_RESPONSE_RESULT_USER_CANCELED = 1; // [success] user cancelled purchase 
	public final static int BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE = 3; // [failure] billing unavailable
	public final static int BILLING_RESPONSE_RESULT_ITEM_UNAVAILABLE = 4; // [failure] requested item cannot be sold
	public final static int BILLING_RESPONSE_RESULT_DEVELOPER_ERROR = 5; // [failure] developer error
	public final static int BILLING_RESPONSE_RESULT_ERROR = 6; // [failure] general error
	public final static int BILLING_RESPONSE_RESULT_ITEM_ALREADY_OWNED = 7; // [failure] item already owned (while trying to purchase unique item)
	public final static int BILLING_RESPONSE_RESULT_ITEM_NOT_OWNED = 8; // [failure] item not owned by user (while trying to consume item)
	
	/** 
	 * Callback for completion of setup().
	 */
	public interface OnSetupFinishedListener {
		/**
		 * Called to signal that setup is completed.
		 * @param result result of the setup
		 */
		void onSetupFinished(PurchaseResult result);
	}

	/**
	 * Callback for result of app store purchase request
	 */
	public interface OnPurchaseFinishedListener {
		/**
		 * Called to indicate that a purchase request has finished.
		 * @param aPurchaseManager the purchase manager that handled the request
		 * 
		 * @param result
		 *            result of the purchase
		 * @param purchase
		 *            the purchase information
		 */
		void onPurchaseFinished(IPurchaseManager aPurchaseManager, PurchaseResult result,
				ItemPurchased purchase);
	}
	
	/**
	 * Unlike the purchase callback, this callback does not receive the manager that handled the
	 * request.
	 */
	public interface OnConsumeFinishedListener {
		/**
		 * Called to indicate that a consume request has finished.
		 * 
		 * @param result
		 *            result of the consume operation
		 * @param purchase
		 *            the purchase information
		 */
		void onConsumeFinished(PurchaseResult result, ItemPurchased purchase);
	}

	/**
	 * Listener that is called when a request for items is finished.
	 */
	public interface RequestItemsFinishedListener {
		/**
		 * Called to indicate that all items are loaded.
		 * 
		 * @param result
		 *            result of the get operation
		 * @param items
		 *            contains the items that were delivered
		 */
		void requestItemDetailsFinishedListener(PurchaseResult result,
				List<ItemDetails> items);
	}
	
	/**
	 * Listener that is called when acquisition of current purchases status is done.
	 */
	public interface RequestPurchasesFinishedListener {
		/**
		 * Called to indicate that all purchases are loaded.
		 * @param result
		 *            result of the get operation
		 * @param items
		 *            contains the purchases
		 */
		void requestPurchasesFinishedListener(PurchaseResult result, List<ItemPurchased> items);
	}
	
	/**
	 * release all acquired resources
	 */
	public void dispose();
	
	/**
	 * returns a localized string describing the result 
	 * 
	 * @param activity
	 * @param responseCode billing response code, e.g. BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE
	 * @return description of the response code
	 */
	public String getResponseDesc(Activity activity, int responseCode);

	/**
	 * returns a string that identifies the store
	 * 
	 * @return name of the store
	 */
	public String storeName();
	
	/**
	 * return true if operation is handled otherwise false
	 * 
	 * @param requestCode
	 * @param resultCode
	 * @param data
	 * @return true if handled
	 */
	public boolean handleActivityResult(int requestCode, int resultCode, Intent data);
	
	/**
	 * 
	 * sets up the feature (e.g. connect to store)
	 * @param listener will be triggered when setup is done
	 */
	public void setup(OnSetupFinishedListener listener);

	/**
	 * Initiate a purchase of the item 'details'
	 * 
	 * @param activity
	 * @param listener
	 * @param extraData
	 * @throws IllegalStateException 
	 */
	public void purchaseItem(Activity activity, OnPurchaseFinishedListener listener, ItemDetails details, int requestCode, String extraData) throws IllegalStateException;
	
	/**
	 * Consume an item previously purchased using this item manager
	 *  
	 * @param listener
	 * @param itemRes
	 */
	public void consumeItem(OnConsumeFinishedListener listener, ItemPurchased itemRes);
	
	/**
	 * Request (async) the extended item list
	 * 
	 * @throws IllegalStateException
	 * @param listener
	 */
	public void requestItems(RequestItemsFinishedListener listener) throws IllegalStateException;

	/**
	 * Returns current set of purchases
	 * @param listener callback
	 */
	public void requestPurchases(RequestPurchasesFinishedListener listener);
}
