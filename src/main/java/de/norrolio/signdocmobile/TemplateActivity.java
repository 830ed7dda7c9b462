/*
 * Shows the opendocument layout with two tabs, each hosting its own activity: the offline template
 * list and the wait list of documents.
 */
package de.norrolio.signdocmobile;

import android.app.TabActivity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.TabHost;

public class TemplateActivity extends TabActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.opendocument); 
		TabHost tabHost = getTabHost();   // The activity TabHost
		TabHost.TabSpec spec;             // Resusable TabSpec for each tab
	    Intent intent;  
	    
	    intent = new Intent().setClass(this, TemplateListActivity.class);
	    spec = tabHost.newTabSpec("offline_templates").setContent(intent);
	    spec.setIndicator(getString(R.string.template_offline_templates));
	    tabHost.addTab(spec);
	    // The height is in pixels and applies to the tab just added at index 0, so this line must
	    // follow addTab; the same holds for index 1 below.
	    tabHost.getTabWidget().getChildAt(0).getLayoutParams().height=60;
	    
	    intent = new Intent().setClass(this, TemplateWaitListActivity.class);
	    spec = tabHost.newTabSpec("waitlist").setContent(intent);
	    spec.setIndicator(getString(R.string.template_waitlist));
	    tabHost.addTab(spec);
	    tabHost.getTabWidget().getChildAt(1).getLayoutParams().height=60;
	}
}
