/*
 * Holds one store item's identity, text, price and type, with a copy constructor and an enum that
 * maps item types to stored ints and store type names; ItemPurchased extends it with purchase
 * data.
 */
package de.norrolio.signdocmobile.store;

public class ItemDetails {

	public ItemDetails(){
	}

	/**
	 * Copies the five descriptive fields; mStore is not copied and stays null in the new object.
	 */
	public ItemDetails(ItemDetails other){
		this.mSku = other.mSku;
		this.mTitle = other.mTitle;
		this.mDesription = other.mDesription;
		this.mPrice = other.mPrice;
		this.mItemType = other.mItemType;
	}
	
	IPurchaseManager mStore = null;
	String mSku;
	String mTitle;
	String mDesription;
	String mPrice;
	ItemType mItemType;
	
	public enum ItemType 
	{ 
		CONSUMABLE(1),	//In Google play < InAPP >
		SUBSCRIPTION(2); //In Google play <SUBSCRIPTION>
		
		private int mValue;
		ItemType(int value) {
            this.mValue = value;
		}
		
		public int value() {
            return this.mValue;
    	}
    
		@Override
		public String toString() {
			String ret = "inapp";
			if (CONSUMABLE.mValue == mValue) {
				ret = "inapp";
			} else if (SUBSCRIPTION.mValue == mValue) {
				ret = "subs";
			}
			return ret;
		}

		static ItemType forValue( int value ) 
		{
			// An unknown number, e.g. 7, falls to the default branch and yields SUBSCRIPTION, and
			// a value of 1 yields CONSUMABLE.
			ItemType ret = SUBSCRIPTION;
			switch ( value ) {
			case 1: 
				ret = CONSUMABLE;
				break;
			case 2:
				ret = SUBSCRIPTION;
				break;
			default:
				break;
			}
			return ret;
		}
	};
	
	public boolean isSubscription()
	{
		return (ItemType.SUBSCRIPTION == this.mItemType);
	}
	
	public boolean isConsumable()
	{
		return (ItemType.CONSUMABLE == this.mItemType);
	}
	
}
