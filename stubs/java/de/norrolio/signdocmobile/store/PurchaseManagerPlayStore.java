/*
 * Stand-in for the Google Play billing store (not available here). It answers unpaid: the account
 * owns nothing, and a purchase attempt fails with the billing code "billing unavailable". The
 * item it offers is its own placeholder. Only test code fills OWNED to act as a paid account.
 */
package de.norrolio.signdocmobile.store;

import android.app.Activity;
import android.content.Intent;

import de.norrolio.signdocmobile.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Every listener is called at once on the calling thread; no store connection is made. consumeItem
 * answers OK only when it removes the item from OWNED, otherwise ITEM_NOT_OWNED. requestPurchases
 * passes a copy of OWNED, so changing that list leaves OWNED as it is. handleActivityResult never
 * claims a result.
 */
public class PurchaseManagerPlayStore implements IPurchaseManager {

	/** What the account owns: empty, unpaid. */
	static final List<ItemPurchased> OWNED = new ArrayList<ItemPurchased>();

	public PurchaseManagerPlayStore(Activity act) {
	}

	@Override
	public void dispose() {
	}

	@Override
	public String getResponseDesc(Activity activity, int responseCode) {
		int id;
		switch (responseCode) {
		case BILLING_RESPONSE_RESULT_USER_CANCELED: id = R.string.PLAY_BILLING_RESPONSE_RESULT_USER_CANCELED; break;
		case BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE: id = R.string.PLAY_BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE; break;
		case BILLING_RESPONSE_RESULT_ITEM_UNAVAILABLE: id = R.string.PLAY_BILLING_RESPONSE_RESULT_ITEM_UNAVAILABLE; break;
		case BILLING_RESPONSE_RESULT_DEVELOPER_ERROR: id = R.string.PLAY_BILLING_RESPONSE_RESULT_DEVELOPER_ERROR; break;
		case BILLING_RESPONSE_RESULT_ERROR: id = R.string.PLAY_BILLING_RESPONSE_RESULT_ERROR; break;
		case BILLING_RESPONSE_RESULT_ITEM_ALREADY_OWNED: id = R.string.PLAY_BILLING_RESPONSE_RESULT_ITEM_ALREADY_OWNED; break;
		case BILLING_RESPONSE_RESULT_ITEM_NOT_OWNED: id = R.string.PLAY_BILLING_RESPONSE_RESULT_ITEM_NOT_OWNED; break;
		default: id = R.string.PLAY_BILLING_RESPONSE_RESULT__UNKNOWN; break;
		}
		return activity.getString(id);
	}

	@Override
	public String storeName() {
		return "play";
	}

	@Override
	public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
		return false;
	}

	@Override
	public void setup(OnSetupFinishedListener listener) {
		listener.onSetupFinished(new PurchaseResult(this, BILLING_RESPONSE_RESULT_OK, "setup done"));
	}

	@Override
	public void purchaseItem(Activity activity, OnPurchaseFinishedListener listener, ItemDetails details,
			int requestCode, String extraData) throws IllegalStateException {
		listener.onPurchaseFinished(this, new PurchaseResult(this, BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE,
				"billing unavailable"), null);
	}

	@Override
	public void consumeItem(OnConsumeFinishedListener listener, ItemPurchased itemRes) {
		boolean owned = OWNED.remove(itemRes);
		if (listener != null) {
			listener.onConsumeFinished(new PurchaseResult(this, owned ? BILLING_RESPONSE_RESULT_OK
					: BILLING_RESPONSE_RESULT_ITEM_NOT_OWNED, "consume"), itemRes);
		}
	}

	@Override
	public void requestItems(RequestItemsFinishedListener listener) throws IllegalStateException {
		ItemDetails item = new ItemDetails();
		item.mSku = "pro_upgrade";
		item.mTitle = "Pro upgrade";
		item.mDesription = "Unlocks the pro settings";
		item.mPrice = "-";
		item.mItemType = ItemDetails.ItemType.SUBSCRIPTION;
		List<ItemDetails> items = new ArrayList<ItemDetails>();
		items.add(item);
		listener.requestItemDetailsFinishedListener(new PurchaseResult(this, BILLING_RESPONSE_RESULT_OK, "items"), items);
	}

	@Override
	public void requestPurchases(RequestPurchasesFinishedListener listener) {
		listener.requestPurchasesFinishedListener(new PurchaseResult(this, BILLING_RESPONSE_RESULT_OK, "purchases"),
				new ArrayList<ItemPurchased>(OWNED));
	}
}
