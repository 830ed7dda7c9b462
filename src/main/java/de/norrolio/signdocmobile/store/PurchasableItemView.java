/*
 * A clickable row that inflates the purchasable_item_view layout into itself and shows an item's
 * name, description and price in its text views. Name and description are kept in fields and
 * shown, the price is only shown, and the item id and ItemDetails are only kept, for a click
 * handler to read back.
 */
package de.norrolio.signdocmobile.store;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import de.norrolio.signdocmobile.R;

public class PurchasableItemView extends LinearLayout {

	private String mName = null;
	private String mDesr = null;
	private String mItemId = null;
	private ItemDetails mItem = null;
	
	public PurchasableItemView(Context context) {
		super(context);
		initView( context );
	}

	public PurchasableItemView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView( context );
	}
	
	public PurchasableItemView(Context aContext, AttributeSet attrs,
			int defStyle) {
		super(aContext, attrs, defStyle);
		initView( aContext );
	}


	/**
	 * Each constructor calls this, so the text views looked up by the setters exist once
	 * construction ends.
	 */
	void initView( Context aContext ) {
		((LayoutInflater)aContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE))
		.inflate(R.layout.purchasable_item_view , this);	
		 super.setClickable(true);
	}
	
	public void setName(String name)
	{
		this.mName = name; 
		TextView t = (TextView) this.findViewById(R.id.purchase_item_name);  
		t.setText(name);
	}
	
	public String getName()
	{
		return this.mName;
	}
	
	public void setDesription(String desr)
	{
		mDesr = desr;
		TextView t = (TextView) this.findViewById(R.id.purchase_item_descr);
		t.setText(desr);
	}

	public String getDesription()
	{
		return this.mDesr;		
	}
	
	public void setItemId(String itemId)
	{
        mItemId = itemId;		
	}
	
	public String getItemId()
	{
		return this.mItemId;
	}
	
	/**
	 * Unlike the other setters, the price text is not kept in a field and has no getter.
	 */
	public void setPrice(String itemPriceString)
	{
		TextView t = (TextView) this.findViewById(R.id.purchase_item_value);
		t.setText(itemPriceString);
	}
	
	public void setItemDetails(ItemDetails aItem)
	{
		mItem = aItem;
	}
	
	public ItemDetails getItemDetails()
	{
		return mItem;
	}
}
