/*
 * Restores, verifies or sells in-app purchases through one or two store managers. onCreate picks
 * the managers, either the store saved after the last active purchase or the TargetHelper list,
 * and reads a start reason from the intent. It then runs queryStorePurchasesHelper, which sets up
 * a manager and reduces its purchases to the latest item and an ICheckStoreDone.StoreState. An
 * active purchase is saved, shown and turned into a pro profile by updatePurchaseItem. Otherwise
 * the store's catalog is listed as clickable views whose purchases end in onPurchaseFinished. The
 * flags set in onCreate decide whether the activity finishes early or downgrades the profile.
 */
package de.norrolio.signdocmobile.store;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.markupartist.android.widget.ActionBarNav;

import de.norrolio.sdm_config.SDMConfigBean;
import de.norrolio.signdocmobile.R;
import de.norrolio.signdocmobile.SettingsUtils.SDMConfigProfile;
import de.norrolio.signdocmobile.SettingsUtils.SDMConfigProfileHelper;
import de.norrolio.signdocmobile.SettingsUtils.SDMPreferences;
import de.norrolio.signdocmobile.SettingsUtils.TargetHelper;
import de.norrolio.signdocmobile.utils.CommonHelper;
import de.norrolio.signdocmobile.utils.SDMLog;

import java.text.DateFormat;
import java.util.Date;
import java.util.List;

public class PurchaseActivity extends Activity implements ActionBarNav.NavListener, IPurchaseManager.OnPurchaseFinishedListener {

	/**
	 * Request code passed to purchaseItem; onActivityResult lets mManager1 decide whether a
	 * returned result belongs to it.
	 */
	final static int RC_REQUEST = 10001;
	private static String TAG = "PurchaseActivity";
	/**
	 * Delay before the preferences screen starts after a purchase, so the long toast shown just
	 * before it stays readable.
	 */
	private static final long INTENT_START_DELAYTIME = 5000L; // delay 5 second before executing
	/**
	 * Preference key holding storeName() of the last store with an active purchase; onCreate only
	 * turns the value "play" back into a manager.
	 */
	public static String IN_APP_ACTIVE_STORE = "IN_APP_ACTIVE_STORE";

	/**
	 * mManager1 supplies the item catalog in every branch and receives all activity results;
	 * mManager2 is only queried when mManager1 reports no purchase.
	 */
	IPurchaseManager mManager1 = null;
	IPurchaseManager mManager2 = null;
	/**
	 * Set for start reason 10: with no active purchase the activity finishes instead of listing
	 * items, and an active item sets result 21.
	 */
	private boolean mFinishOnNoItemFound = false;
	/**
	 * Set for start reason 12: an empty purchase list calls setProProfile with an expiry toast,
	 * and an active subscription finishes the activity.
	 */
	private boolean mVerifySub = false;
	/**
	 * Created with the activity and used only to post the delayed preferences start.
	 */
	Handler mHandler = new Handler();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.purchase_layout);

		// set up the Action Bar Navbar
		final ActionBarNav navBar = (ActionBarNav) findViewById(R.id.actionbar_nav);
		navBar.setHomeIsUp(true);
		navBar.setTitle(getString(R.string.show_purchase));
		navBar.setListener(this);
		SDMLog.d(TAG, " called ");
		final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
		final SharedPreferences.Editor editor = prefs.edit();
		// Any stored value other than "play" leaves mManager1 null, so the TargetHelper list below
		// is used instead.
		if (prefs.contains(IN_APP_ACTIVE_STORE)) {
			// Build a new Purchase Manager based on the last successfully store used
			String store = prefs.getString(IN_APP_ACTIVE_STORE, "");
			SDMLog.d(TAG, " onCreate last store=" + store);
			if (store.compareTo("play") == 0) {
				mManager1 = new PurchaseManagerPlayStore(this);
			}
		}
		if(mManager1 == null) {
			SDMLog.d(TAG, " onCreate no store found use TargetList");
			// The list must hold at least one manager, since get(0) is called without a size
			// check.
			List<IPurchaseManager> managers = TargetHelper.getPurchaseManager(this);
			mManager1 = managers.get(0);
			if(managers.size() > 1) {
				mManager2 = managers.get(1);
			}
		}
		// The notification area starts hidden and is shown only once a purchased item is
		// populated.
		hideNotificationMessage();
		ItemPurchased expiredItemA;
		expiredItemA = null;
		// Start reasons: 10 restores purchases on first start, 12 verifies a subscription, 11
		// consumes an expired item passed as JSON; 0 or any other value runs a plain query with no
		// flags set.
		int startResason = getIntent().getIntExtra("purchase_activity_start", 0);
		if(10 == startResason) {
			SDMLog.d(TAG, "onCreate PURCHASE_ACTIVITY_START_FIRST_TIME");
			mFinishOnNoItemFound = true;
			Toast.makeText(this, R.string.purchase_restore_purchases, Toast.LENGTH_SHORT).show();
		} else if(12 == startResason) {
			SDMLog.d(TAG, "onCreate PURCHASE_ACTIVITY_CHECK_SUB");
			mVerifySub = true;
			final Intent intent = new Intent();
			intent.putExtra("PURCHASE_ACTIVITY_RESULT", 22);
			// Result 22 is set before any query, so the caller gets it even if the activity
			// finishes through the subscription-valid path or Back.
			setResult(RESULT_OK, intent);
			Toast.makeText(this, R.string.purchase_verifying_subscription, Toast.LENGTH_SHORT).show();
		} else if(11 == startResason) {
			final String json = getIntent().getStringExtra("purchase_activity_item");
			expiredItemA = ItemPurchased.readJson(json);
			SDMLog.d(TAG, "onCreate PURCHASE_ACTIVITY_CONSUME_EXPIRED json:" + json);
		}
		// Final copy so both anonymous listeners below can capture the item.
		final ItemPurchased expiredItemB = expiredItemA;
		queryStorePurchasesHelper(mManager1, expiredItemB, new ICheckStoreDone(){
				@Override
				public void requestPurchasesFinished(ICheckStoreDone.StoreState ps, ItemPurchased item) {
					SDMLog.d(TAG, "onCreate requestPurchasesFinished StoreState:" + ps);
					// Active purchase: the store name is saved so the next onCreate builds this
					// manager directly, then the item is shown and the profile updated without
					// opening preferences.
					if(StoreState.PS_ACTIVE_PURCHASE == ps) {
						editor.putString(IN_APP_ACTIVE_STORE, mManager1.storeName());
						editor.commit();
						populatePurchasedItemView(item, mManager1.storeName());
						updatePurchaseItem(item, false);
					} else if(StoreState.PS_INACTIVE == ps) {
						// Inactive means the latest purchase is no longer active; a consumable one
						// is consumed before the catalog is loaded.
						if(item.isConsumable()) {
							// consume the inactive item
							mManager1.consumeItem(null, item);
						}
						queryStorePurchasableDetailsHelper(mManager1);
					} else if(StoreState.PS_NO_PURCHASE == ps) {
						// we need to check the second purchase manager if present
						if(mManager2 != null) {
							queryStorePurchasesHelper(mManager2, expiredItemB, new ICheckStoreDone(){
								@Override
								public void requestPurchasesFinished(ICheckStoreDone.StoreState ps, ItemPurchased item) {
									if(StoreState.PS_ACTIVE_PURCHASE == ps) {
										editor.putString(IN_APP_ACTIVE_STORE, mManager2.storeName());
										editor.commit();
										populatePurchasedItemView(item, mManager2.storeName());
										updatePurchaseItem(item, false);
									} else if(StoreState.PS_INACTIVE == ps) {
										if(item.isConsumable()) {
											// consume the inactive item
											mManager2.consumeItem(null, item);
										}
										queryStorePurchasableDetailsHelper(mManager1);
									} else if(StoreState.PS_NO_PURCHASE == ps) {
										// Neither store has a purchase, so the notification stays
										// hidden and the catalog is listed.
										hideNotificationMessage();
										queryStorePurchasableDetailsHelper(mManager1);
									}
								}	
							});	
						} else {
							queryStorePurchasableDetailsHelper(mManager1);
						}
					}
				}	
			});
		SDMLog.d(TAG, " Done ");
	}
	
	/**
	 * Sets up pm asynchronously and then calls listener at most once with a state and the latest
	 * item. With expiredItem given, it consumes that item without querying purchases and reports
	 * PS_NO_PURCHASE, so the caller moves on to the next store or the catalog. A failed setup
	 * shows a toast and also reports PS_NO_PURCHASE with a null item.
	 */
	private void queryStorePurchasesHelper(final IPurchaseManager pm, final ItemPurchased expiredItem, 
			final ICheckStoreDone listener) 
	{
		SDMLog.d(TAG, "queryStorePurchasesHelper IPurchaseManager"+pm.storeName());
		pm.setup(new IPurchaseManager.OnSetupFinishedListener() {
			@Override
			public void onSetupFinished(PurchaseResult setupResult) {
				SDMLog.i(TAG, pm.storeName() +
						" setup finished:" + setupResult.getMessage());
				if (setupResult.isSuccess()) {
					if(expiredItem != null) {
						pm.consumeItem(null, expiredItem);
						if(listener != null) {
							listener.requestPurchasesFinished(ICheckStoreDone.StoreState.PS_NO_PURCHASE, null);
						}
					} else {
						pm.requestPurchases(new IPurchaseManager.RequestPurchasesFinishedListener() {
							@Override
							public void requestPurchasesFinishedListener(
									PurchaseResult purchaseResult, List<ItemPurchased> purchases) {
								SDMLog.i(TAG, pm.storeName() + " requestPurchases finished:" + purchaseResult.getMessage());
								ItemPurchased latestItem = null; 
								// Defaults kept when the request fails or returns nothing:
								// PS_NO_PURCHASE with a null item.
								ICheckStoreDone.StoreState ps = ICheckStoreDone.StoreState.PS_NO_PURCHASE;
								if(purchaseResult.isSuccess()) {
									if(purchases != null && !purchases.isEmpty()) {
										ps = ICheckStoreDone.StoreState.PS_INACTIVE;
										// get latest
										for (ItemPurchased item : purchases) {
											// Keeps the newest mPurchaseTime: with times 100 and
											// 200 ms the 200 entry wins. Equal times keep the
											// earlier entry, because after() is strict.
											if(latestItem == null || 
											   item.mPurchaseTime.after(latestItem.mPurchaseTime)) 
											{
												latestItem = item;
											}
										}
										// Only the newest purchase is checked, so an older active
										// one behind a newer inactive one still yields
										// PS_INACTIVE.
										if(ItemPurchased.isActive(latestItem)) {
											ps = ICheckStoreDone.StoreState.PS_ACTIVE_PURCHASE;
										}
									} else {
										// no purchases at all while verifying the subscription
										if(mVerifySub) {
											// Reached only when the store answered successfully
											// with an empty list while mVerifySub is set; a failed
											// request does not take this branch.
											SDMPreferences.setProProfile(PurchaseActivity.this);
											SDMLog.i(TAG, "queryStorePurchasesHelper subscription expired IPurchaseManager="+pm.storeName());
											Toast.makeText(PurchaseActivity.this, 
												 R.string.purchase_subscription_expired, 
											 	 Toast.LENGTH_LONG).show();
											
										}
									}
								}
								if(listener != null) {
									if(latestItem != null) {
										SDMLog.d(TAG, "queryStorePurchasesHelper IPurchaseManager"+
												pm.storeName()+" latest item="+latestItem.getJson());
									}
									listener.requestPurchasesFinished(ps, latestItem);
								}
							}
						});
					}
				} else {
					SDMLog.e(TAG, pm.storeName() + " onSetupFinished failed:" + setupResult.getMessage());
					// The toast uses the store's own response description, except response 3,
					// which is shown with the no-items-found string.
					String msg = setupResult.mStore.getResponseDesc(PurchaseActivity.this, setupResult.mResponse);
					if(3 == setupResult.mResponse) {
						msg = getString(R.string.purchase_play_no_items_found);
					}
					Toast.makeText(PurchaseActivity.this, msg, Toast.LENGTH_LONG).show();
					if(listener != null) {
						listener.requestPurchasesFinished(ICheckStoreDone.StoreState.PS_NO_PURCHASE, null);
					}
				}
			}	
		});
	}
	
	/**
	 * In restore mode the activity finishes with a no-purchases toast instead of listing items.
	 * Otherwise the catalog is requested asynchronously and shown. A null list leaves the view
	 * unchanged, and an IllegalStateException from requestItems is only logged.
	 */
	private void queryStorePurchasableDetailsHelper(final IPurchaseManager pm) 
	{
		SDMLog.d(TAG, "queryStorePurchasableDetailsHelper IPurchaseManager"+pm.storeName());
		if(mFinishOnNoItemFound) {
			// nothing to restore
			finishNoPurchases();
		} else {
			try {
				pm.requestItems(new IPurchaseManager.RequestItemsFinishedListener() {
					@Override
					public void requestItemDetailsFinishedListener(
							PurchaseResult purchaseResult, List<ItemDetails> purchasable) {
						SDMLog.i(TAG, pm.storeName() + " requestItems finished:" + purchaseResult.getMessage());
						if(purchasable != null) {
							for (ItemDetails item : purchasable) {
								// Tags each item with its manager; the click handler in
								// populatePurchasableItemsView buys through this mStore.
								item.mStore = pm;
							}
							populatePurchasableItemsView(purchasable);
						}
					}
				});
			} catch (IllegalStateException ex) {
				SDMLog.e(TAG, pm.storeName() + "requestItems Exception " +
						ex.toString());
			}
		}
	}

	@Override
	public void navButtonPresssed(ActionBarNav.Btn_Id id) {
		switch (id) {
			case BTN_HOME:
				finish();
				break;
			default:
				break;
		}
	}

	@Override
	public void onBackPressed() {
		// Closes without touching any result set earlier, so the caller receives whatever
		// setResult last stored.
		finish();
	}
	private void finishNoPurchases() {
		Toast.makeText(this, R.string.purchase_restore_no_purchases, Toast.LENGTH_SHORT).show();
		finish();
	}
	private void finishSubsciptionValid() {
		Toast.makeText(this, R.string.purchase_subscription_valid, Toast.LENGTH_SHORT).show();
		finish();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Both managers are disposed when the activity is destroyed; each is checked because
		// mManager2 is often null.
		if (null != mManager1) {
			mManager1.dispose();
		} 
		if (null != mManager2) {
			mManager2.dispose();
		}
	}

	@Override
	public void onPurchaseFinished(IPurchaseManager manager, PurchaseResult purchaseResult, ItemPurchased item) {
		SDMLog.d(TAG, "onPurchaseFinished purchaseResult:"+purchaseResult+" ItemPurchased:"+item);		
		if (purchaseResult.isSuccess()) {
			populatePurchasedItemView(item, manager.storeName());
			hidePurchasebleList();
			final Intent intent = new Intent();
			intent.putExtra("PURCHASE_ACTIVITY_RESULT", 21);
			setResult(RESULT_OK, intent);
			updatePurchaseItem(item, true);
		} else {
			SDMLog.i(TAG, " onPurchaseFinished purchaseResult:" + purchaseResult.getMessage());
			String msg = purchaseResult.getStore().getResponseDesc(this, purchaseResult.mResponse);
			Toast.makeText(this, msg, Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * Rebuilds the list from scratch on each call; an empty list shows a single text line. Each
	 * view keeps its ItemDetails, and the click handler reads it back from the clicked view.
	 */
	void populatePurchasableItemsView(List<ItemDetails> itemInformationList) {
		final LinearLayout layout = (LinearLayout) findViewById(R.id.purchase_able_items_layout);
		layout.setVisibility(View.VISIBLE);
		final LinearLayout ll = (LinearLayout) findViewById(R.id.purchasableItemslinearLayout);
		ll.removeAllViews();
		if(0 == itemInformationList.size()) {
			final TextView tv = new TextView(this);
			tv.setTextSize(20);
			tv.setText(R.string.purchase_no_items_found);
			ll.addView(tv);
		}
		for (final ItemDetails pi : itemInformationList) {
			final PurchasableItemView piv = new PurchasableItemView(this);
			piv.setItemDetails(pi);
			piv.setItemId(pi.mSku);
			piv.setName(pi.mTitle);
			piv.setDesription(pi.mDesription);
			piv.setPrice(pi.mPrice);
			ll.addView(piv);
			piv.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					final PurchasableItemView pivClicked = (PurchasableItemView) view;
					final ItemDetails pi = pivClicked.getItemDetails();
					// An empty developer payload goes with every purchase; any exception from
					// purchaseItem is only printed.
					final String payload = "";			
					try {
						pi.mStore.purchaseItem(PurchaseActivity.this, PurchaseActivity.this, pi, RC_REQUEST, payload);
					}
					catch (Exception ex)
					{
						ex.printStackTrace();
					}
				}
			});
		}
	}

	void showNotificationMessage(int iconId, String msg, View additionalContent) {
		final TextView tv = (TextView) findViewById(R.id.purchase_notificationText);
		final ImageView im = (ImageView) findViewById(R.id.purchase_notificationIcon);
		final LinearLayout ll = (LinearLayout) findViewById(R.id.purchase_notifcation_content_layout);
		final LinearLayout llmaster = (LinearLayout) findViewById(R.id.purchase_notification_layout);
		// Clearing and re-adding the text view keeps it first and drops the previous
		// additionalContent, so repeated calls do not stack item views.
		ll.removeAllViews();
		ll.addView(tv);
		tv.setVisibility(View.VISIBLE);
		im.setVisibility(View.VISIBLE);
		ll.setVisibility(View.VISIBLE);
		llmaster.setVisibility(View.VISIBLE);
		// An iconId of 0 or less keeps whatever icon is already set; msg must be non-null because
		// isEmpty is called on it.
		if(iconId > 0) {
			im.setImageResource(iconId);
		}
		if(! msg.isEmpty()) {
			tv.setText(msg);
		} else {
			tv.setText("");
		}
		if(null != additionalContent) {
			ll.addView(additionalContent);
		}
	}
	void hideNotificationMessage() {
		final TextView tv = (TextView) findViewById(R.id.purchase_notificationText);
		final ImageView im = (ImageView) findViewById(R.id.purchase_notificationIcon);
		final LinearLayout ll = (LinearLayout) findViewById(R.id.purchase_notifcation_content_layout);
		final LinearLayout llmaster = (LinearLayout) findViewById(R.id.purchase_notification_layout);
		tv.setVisibility(View.GONE);
		im.setVisibility(View.GONE);
		ll.setVisibility(View.GONE);
		llmaster.setVisibility(View.GONE);
	}
	void hidePurchasebleList() {
		final LinearLayout ll = (LinearLayout) findViewById(R.id.purchase_able_items_layout);
		ll.setVisibility(View.GONE);
	}
	/**
	 * Builds the status message from isActive. An active item applies the restore or verify flags
	 * and names the store, and consumables get the remaining time. An inactive item gets the
	 * expired text, an error icon and a setProProfile call. In both cases a PurchasedItemView is
	 * shown in the notification area.
	 */
	void populatePurchasedItemView(ItemPurchased pi, String store) {
		final Date now = new Date();
		SDMLog.i(TAG, " populatePurchasedItem now:"+DateFormat.getInstance().format(now)+
				" purchased: "+DateFormat.getInstance().format(pi.mValidityPeriod.mStartTime)+
				" expires: "+DateFormat.getInstance().format(pi.mValidityPeriod.mEndTime));
		String msg;
		int iconId;
		
		if(ItemPurchased.isActive(pi)) { // valid
			SDMLog.i(TAG, " item not active");
			if(mFinishOnNoItemFound) {
				final Intent intent = new Intent();
				intent.putExtra("PURCHASE_ACTIVITY_RESULT", 21);
				setResult(RESULT_OK, intent);
			} else if(mVerifySub && pi.isSubscription()) {
				finishSubsciptionValid();	
			}
			String storeName="";
			// Only "play" has a label; any other store passes an empty string into the message
			// format.
			if(store.compareTo("play")==0) {
				storeName = getString(R.string.purchase_licence_playstore);
			}
			msg = getString(R.string.purchase_licence_available, storeName);
			if(pi.isConsumable()) {
				// Remaining time: 30 hours left is 108,000,000 ms, so diffDays is 1 and days are
				// shown. 5 hours left gives diffDays 0, so diffhrs 5 is shown. abs counts time
				// past the end the same way.
				final long diff = Math.abs(pi.mValidityPeriod.mEndTime.getTime() - now.getTime());
				final long diffDays = diff / (24 * 60 * 60 * 1000);
				if(diffDays == 0) {
					final long diffhrs = diff / (60 * 60 * 1000);
					msg += getString(R.string.purchase_hours_remaining,diffhrs);
				} else {
					msg += getString(R.string.purchase_days_remaining,diffDays);
				}
			} else {
				pi.isSubscription();
			}
			iconId = R.drawable.about_32x32;
		} else {
			SDMLog.i(TAG, " item not active!!");
			msg = getString(R.string.purchase_license_expired);
			iconId = android.R.drawable.stat_notify_error;
			SDMPreferences.setProProfile(this);
		}
		final PurchasedItemView piv;
			piv = new PurchasedItemView(this);	
		piv.setName(pi.mTitle);
		piv.setDesription(pi.mDesription);
		// The purchase date uses the device's locale date format, not the DateFormat used for
		// logging above.
		final java.text.DateFormat dateFormat =  android.text.format.DateFormat.getDateFormat(this);
		piv.setPurchaseDate(dateFormat.format(pi.mPurchaseTime));
		
		final View additionalContent = piv;
		
		showNotificationMessage(iconId, msg, additionalContent);
	}
	
	/**
	 * Reads a config bean from the item's mConfigLinkUrl and does nothing if the bean is null or
	 * expired. Otherwise it builds a pro profile carrying the current profile's user settings,
	 * makes it the persistent active profile and adds it to the list. Any exception is printed and
	 * swallowed, so the purchase display is unaffected.
	 */
	private void updatePurchaseItem(ItemPurchased pi, boolean showPreferences) {
		final String settingUri = pi.mConfigLinkUrl;
		try {
			final SDMConfigBean bean = SDMConfigProfileHelper.marshallConfigBean(settingUri);
			if(null != bean) {
				// A missing expiry counts as never expiring.
				if(null == bean.getExpires() || bean.getExpires().after(new Date())) {
					final SDMConfigProfile lastProfile = SDMConfigProfileHelper.getInst().getPersistentActiveProfile(this);
					final SDMConfigProfile proProfile = SDMConfigProfile.readConfigLink(bean, settingUri);
					String  purchaseId = pi.getPurchaseId();
					if(CommonHelper.isNullOrEmpty(purchaseId)) {
						SDMLog.i(TAG, "purchasedMostRecentItem purchaseId: null or empty using a random string");
						// A random 10-character id makes sure the profile always carries a
						// non-empty purchase id.
						purchaseId = CommonHelper.random(10);
					}
					proProfile.setPurchaseId(purchaseId);
					proProfile.copyNonCritical(lastProfile); // make sure we contain the user preferences
					proProfile.setPurchaseItem(pi);
					// Result 22 is set only when switching away from a non-pro profile.
					if(! lastProfile.isProProfile()) {
						// we have to do this if not already done
						final Intent intent = new Intent();
						intent.putExtra("PURCHASE_ACTIVITY_RESULT", 22);
						setResult(RESULT_OK, intent);
					}
					SDMConfigProfileHelper.getInst().setPersistentActiveProfile(proProfile, this);
					SDMConfigProfileHelper.getInst().addProfile(proProfile);
					if(showPreferences) {
						final Intent prefActivity = new Intent(this, SDMPreferences.class);
						if(null != settingUri) {
							prefActivity.putExtra("SDM_configlink", settingUri);
						}
						// Tells the preferences screen the link type and which field gets focus
						// first.
						prefActivity.putExtra("SDM_CONFIG_LINK_TYPE", 1);
						prefActivity.putExtra("SDM_FIRST_FOCUS_FIELD", "signerNamePref");
				
						final String settingName = getString(R.string.pref_showSigningTime_title);
						final String msg = getString(R.string.purchase_success_message, settingName);
						
						Toast.makeText(this, msg, Toast.LENGTH_LONG).show();
						// delay intent to let the toast be visible for user
						mHandler.postDelayed(new StartIntent(prefActivity), INTENT_START_DELAYTIME);
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	/**
	 * Copies the intent at construction, so later changes to the caller's Intent do not affect the
	 * delayed start.
	 */
	private class StartIntent implements Runnable {
		final Intent mIntent;		
		StartIntent(Intent intent) {
			mIntent = new Intent(intent);
		}
		@Override
		public void run() {
			startActivity(mIntent);
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		SDMLog.d(TAG, "onActivityResult(" + requestCode + "," + resultCode + "," + data);
		// Pass on the activity result to the helper for handling
		if (!mManager1.handleActivityResult(requestCode, resultCode, data)) {
			// not handled, so handle it ourselves (here's where you'd
			// perform any handling of activity results not related to in-app
			// billing...
			super.onActivityResult(requestCode, resultCode, data);
		}
		else {
			SDMLog.d(TAG, "onActivityResult handled by IABUtil.");
		}
	}
    /**
     * Shows a dialog that edits "signerNamePref" in the default preferences. OK commits the text
     * synchronously; both buttons hide the keyboard.
     */
    static void editSignerNamePreference(final Context ctx) {
    	final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(ctx);
        final AlertDialog.Builder alert = new AlertDialog.Builder(ctx);
        alert.setTitle(R.string.pref_signerNamePref_title);
        alert.setMessage(R.string.pref_signerNamePref_summary);
        final String currentValue = prefs.getString("signerNamePref", "");
        // Set an EditText view to get user input 
        final EditText input = new EditText(ctx);
        input.setText(currentValue);
        alert.setView(input);
        input.requestFocus();
        final InputMethodManager imm = (InputMethodManager)ctx.getSystemService(Context.INPUT_METHOD_SERVICE);
        // SHOW_FORCED keeps the keyboard up until it is explicitly hidden, which is why both
        // button handlers hide it.
        imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
        alert.setPositiveButton(R.string.dialog_ok, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int whichButton) {
                  final String value = input.getText().toString();
                  final SharedPreferences.Editor editor = prefs.edit();
                  editor.putString("signerNamePref",value);
                  editor.commit();
                  final InputMethodManager imm = (InputMethodManager)ctx.getSystemService(Context.INPUT_METHOD_SERVICE);
                  imm.hideSoftInputFromWindow(input.getWindowToken(), 0);
               }
         });
        alert.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int whichButton) {
                  final InputMethodManager imm = (InputMethodManager)ctx.getSystemService(Context.INPUT_METHOD_SERVICE);
                  imm.hideSoftInputFromWindow(input.getWindowToken(), 0);
                }
         });
        alert.show();
    	
	}
	/**
	 * Callback contract between queryStorePurchasesHelper and onCreate. The helper reports only
	 * PS_NO_PURCHASE, PS_INACTIVE or PS_ACTIVE_PURCHASE, the three states onCreate branches on.
	 */
	interface ICheckStoreDone {
		public enum StoreState {
			PS_ERROR, PS_NO_PURCHASE, PS_ACTIVE_PURCHASE, PS_INACTIVE
		}
		public void requestPurchasesFinished(StoreState ps, ItemPurchased item);
	}
}
