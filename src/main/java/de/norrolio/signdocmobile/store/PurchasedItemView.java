/*
 * A clickable list row for one purchased item: each constructor inflates the purchased_item_view
 * layout into the view itself, and three setters fill its name, description and date text fields.
 * The setters look up their child by id on every call, so they only work after initView has run,
 * which every constructor guarantees.
 */
package de.norrolio.signdocmobile.store;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import de.norrolio.signdocmobile.R;

public class PurchasedItemView extends LinearLayout {
	public PurchasedItemView(Context context) {
		super(context);
		initView(context);
	}

	public PurchasedItemView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView(context);
	}

	public PurchasedItemView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initView(context);
	}

	void initView(Context context) {
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(
				Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.purchased_item_view, this);
		// Marks the whole row clickable so it receives press and click events.
		super.setClickable(true);
	}

	public void setName(String name) {
		TextView tv = (TextView) findViewById(R.id.purchased_item_name);
		tv.setText(name);
	}

	public void setDesription(String desr) {
		TextView tv = (TextView) findViewById(R.id.purchased_item_descr);
		tv.setText(desr);
	}

	public void setPurchaseDate(String date) {
		TextView tv = (TextView) findViewById(R.id.purchased_item_date);
		tv.setText(date);
	}

}
