/*
 * Extends item details with a purchase id, token, time, state, config link and validity period,
 * and converts all of these to and from a JSON string. getJson writes each non-null field under a
 * fixed key, and readJson reads back only the keys that are present, so a round trip keeps every
 * field except mStore. isActive combines item type, purchase state and end date into one decision.
 */
package de.norrolio.signdocmobile.store;

import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class ItemPurchased extends ItemDetails {
	public ItemPurchased(){
	};
	
	/**
	 * String and Date fields are assigned by reference, and mValidityPeriod becomes the same
	 * ValidityPeriod object, so changing its dates through either copy affects both.
	 */
	public ItemPurchased(ItemPurchased other){
		super(other);
		this.mPurchaseId = other.mPurchaseId;
		this.mPurchaseToken = other.mPurchaseToken;
		this.mPurchaseTime = other.mPurchaseTime;
		this.mPurchaseState = other.mPurchaseState;
		this.mConfigLinkUrl = other.mConfigLinkUrl;
		this.mValidityPeriod = other.mValidityPeriod;
	}
	
	private static final String JSON_SKU = "Sku";
	private static final String JSON_TITLE = "Title";
	private static final String JSON_DESCRIPTION = "Desription";
	private static final String JSON_PRICE = "Price";
	private static final String JSON_ITEM_TYPE = "ItemType";
	private static final String JSON_PURCHASE_ID = "PurchaseId";
	private static final String JSON_PURCHASE_TOKEN = "PurchaseToken";
	private static final String JSON_PURCHASE_TIME = "PurchaseTime";
	private static final String JSON_PURCHASE_STATE = "PurchaseState";
	private static final String JSON_CONFIGLINK_URL = "ConfigLinkUrl";
	private static final String JSON_VALIDITY_START = "Validity_Start";
	private static final String JSON_VALIDITY_END = "Validity_End";

	
	
	String mPurchaseId;
	String mPurchaseToken;
	Date mPurchaseTime;
	/**
	 * Starts as UNCHECKED, so a consumable created or parsed without a state key never counts as
	 * active.
	 */
	PurchaseState mPurchaseState  = PurchaseState.UNCHECKED;
	String mConfigLinkUrl;
	ValidityPeriod mValidityPeriod = new ValidityPeriod();

	/**
	 * Inner class holding the validity window; both ends default to the epoch (Date(0)) rather
	 * than null, so getJson writes them unless they are set to null.
	 */
	public class ValidityPeriod {
		public Date mStartTime = new Date(0);
		public Date mEndTime = new Date(0); 
	}
	
	/**
	 * Null gives false. A consumable is active only while its end time lies after the current time
	 * and its state is PURCHASED; e.g. an end of Date(0) is never after now, so a default validity
	 * period is inactive. A subscription is active whatever its dates or state, and an item with
	 * no type is inactive.
	 */
	public static boolean isActive(ItemPurchased id){
		Date now = new Date();
		boolean ret = false;
		if ( null != id ) { 
			if( id.isConsumable() ){
				if (
					( ( id.mValidityPeriod.mEndTime.after( now )) && 
					  ( PurchaseState.PURCHASED == id.mPurchaseState )
					)                                                 ) {  
						ret = true; 
				}  else {
					ret = false;
				}
			} else if( id.isSubscription() ) {
				ret = true;
			}
		}
		return ret;
    }
	
	public void setPurchaseState(PurchaseState ps){
		this.mPurchaseState = ps;
	}

	public PurchaseState getPurchaseState(){
		return this.mPurchaseState;
	}
	

	
	/**
	 * Returns the end Date object itself, so a caller changing it changes this item's validity.
	 */
	public Date getExpires(){
		return this.mValidityPeriod.mEndTime;
	}
	public String getConfigLink(){
		return this.mConfigLinkUrl;
	}
	
	public String getPurchaseId(){
		return mPurchaseId;
	}
	
	public enum PurchaseState 
	{ 
		UNCHECKED (1), 		//not checked yet
		NO_PURCHASES (2), 	//In Google play checked, but no purchases available in the store
		PURCHASED (3), 		//In Google play Item is purchased  
		CANCELED (4), 		//In Google play Item is not bought
		REFUNDED (5); 		//In Google play The purchase was canceled or refunded.
		private int mValue;
		
		PurchaseState(int value) {
            this.mValue = value;
		}
		
		public int value() {
            return this.mValue;
    	}
		
		
		/**
		 * Maps stored ints back to states; any number outside 1 to 5 becomes UNCHECKED.
		 */
		static PurchaseState forValue( int value ) 
		{
			PurchaseState ret = UNCHECKED;
			switch ( value ) {
			case 1: 
				ret = UNCHECKED;
				break;
			case 2:
				ret = NO_PURCHASES;
				break;
			case 3:
				ret = PURCHASED;
				break;
			case 4:
				ret = CANCELED;
				break;
			case 5:
				ret = REFUNDED;
				break;

			default:
				ret = UNCHECKED;
				break;
			}
			return ret;
		};
			};

	/**
	 * Null fields are left out; dates are stored as milliseconds since the epoch and both enums as
	 * their int values. A JSONException is only printed, so the string built up to that point is
	 * returned.
	 */
	public String getJson() {
		JSONObject json = new JSONObject(); 
		
		try {
			if ( null != this.mSku ) {
				json.put(JSON_SKU, this.mSku);
			}
			if ( null != this.mTitle ) {
				json.put(JSON_TITLE, this.mTitle);
			}
			if ( null != this.mDesription ) {
				json.put(JSON_DESCRIPTION, this.mDesription);
			}
			if ( null != this.mPrice ) {		
				json.put(JSON_PRICE, this.mPrice);
			}
			if ( null != this.mItemType ) {		
				json.put(JSON_ITEM_TYPE, this.mItemType.value());
			}
			if ( null != this.mPurchaseId ) {		
				json.put(JSON_PURCHASE_ID, this.mPurchaseId);
			}
			if ( null != this.mPurchaseToken ) {		
				json.put(JSON_PURCHASE_TOKEN, this.mPurchaseToken);
			}
			if ( null != this.mPurchaseTime ) {		
				json.put(JSON_PURCHASE_TIME, this.mPurchaseTime.getTime());
			}
			if ( null != mPurchaseState ) {		
				json.put(JSON_PURCHASE_STATE, this.mPurchaseState.value());	
			}
			if ( null != this.mConfigLinkUrl ) {		
				json.put(JSON_CONFIGLINK_URL, this.mConfigLinkUrl);
			}
			if ( null != this.mValidityPeriod.mStartTime ) {		
				json.put(JSON_VALIDITY_START, this.mValidityPeriod.mStartTime.getTime());
			}
			if ( null != this.mValidityPeriod.mEndTime ) {		
				json.put(JSON_VALIDITY_END, this.mValidityPeriod.mEndTime.getTime());
			}
			
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		return json.toString();
	}
	
	/**
	 * Reads the keys that are present and leaves the others at their defaults. An unknown item
	 * type number becomes SUBSCRIPTION and an unknown state UNCHECKED. Any JSONException, such as
	 * malformed text or a non-numeric time, makes the result null.
	 */
	public static ItemPurchased readJson(String jsonStr) {

		ItemPurchased ip = null;
		try {
			ip = new ItemPurchased();
			JSONObject json = new JSONObject(jsonStr);
			
			if (true == json.has(JSON_SKU)) {
				ip.mSku = json.getString(JSON_SKU);
			}
			if (true == json.has(JSON_TITLE)) {
				ip.mTitle = json.getString(JSON_TITLE);
			}
			if (true == json.has(JSON_DESCRIPTION)) {
				ip.mDesription = json.getString(JSON_DESCRIPTION);
			}
			if (true == json.has(JSON_PRICE)) {		
				ip.mPrice = json.getString(JSON_PRICE);
			}
			if (true == json.has(JSON_ITEM_TYPE)) {		
				ip.mItemType = ItemType.forValue(json.getInt(JSON_ITEM_TYPE));
			}
			if (true == json.has(JSON_PURCHASE_ID)) {		
				ip.mPurchaseId = json.getString(JSON_PURCHASE_ID);
			}
			if (true == json.has(JSON_PURCHASE_TOKEN)) {		
				ip.mPurchaseToken = json.getString(JSON_PURCHASE_TOKEN);
			}
			if (true == json.has(JSON_PURCHASE_TIME)) {		
				ip.mPurchaseTime = new Date(json.getLong(JSON_PURCHASE_TIME));	
			}
			if (true == json.has(JSON_PURCHASE_STATE)) {		
				ip.mPurchaseState = PurchaseState.forValue(json.getInt(JSON_PURCHASE_STATE));
			}
			if (true == json.has(JSON_CONFIGLINK_URL)) {		
				// Every backslash still present in the parsed string is removed before the link is
				// stored.
				ip.mConfigLinkUrl = json.getString(JSON_CONFIGLINK_URL).replace("\\","");
			}
			if (true == json.has(JSON_VALIDITY_START)) {		
				ip.mValidityPeriod.mStartTime = new Date(json.getLong(JSON_VALIDITY_START));
			}
			if (true == json.has(JSON_VALIDITY_END)) {		 
				ip.mValidityPeriod.mEndTime = new Date(json.getLong(JSON_VALIDITY_END));
			}
			
		} catch (JSONException e) {
			e.printStackTrace();
			ip = null;
		}
		
		return ip;
	} 
	
}
