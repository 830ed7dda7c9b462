/*
 * A list row that inflates the templateviewinfo layout into itself and fills its icon, name and
 * description from a TemplateInfo.
 */
package de.norrolio.signdocmobile;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

public class TemplateViewInfo extends LinearLayout{
	TemplateInfo mTemplateInfo;
	TemplateViewInfo(Context c, AttributeSet attrs) {
		super(c, attrs);
		
	    LayoutInflater layoutInflater = (LayoutInflater)c.getSystemService
				                        (Context.LAYOUT_INFLATER_SERVICE);
	    // Inflating with this view as the root attaches the children to it, which is why
	    // setTemplateInfo can find them with findViewById.
	    layoutInflater.inflate(R.layout.templateviewinfo, this);
	}
	public void setTemplateInfo(TemplateInfo ti) {
		mTemplateInfo = ti;
		ImageView iv = (ImageView) findViewById(R.id.templateinfo_icon);
		// Every template gets the same icon, whatever its content.
		iv.setImageResource(R.drawable.invoice_32x32);
		TextView tvn = (TextView) findViewById(R.id.templateinfo_name);
		tvn.setText(mTemplateInfo.getName());
		TextView tvd = (TextView) findViewById(R.id.templateinfo_description);
		tvd.setText(mTemplateInfo.getDescription());
	}
}
