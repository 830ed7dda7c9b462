/*
 * Lists documents waiting to be submitted. A background task behind a progress dialog that cannot
 * be dismissed builds two fixed entries. On the UI thread it then adds a header line and one
 * TemplateViewInfo row per entry to a linear layout. Only long presses on rows are handled.
 */
package de.norrolio.signdocmobile;

import android.app.Activity;
import android.app.ProgressDialog;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import de.norrolio.signdocmobile.utils.SDMLog;

import java.net.URL;
import java.util.ArrayList;

public class TemplateWaitListActivity extends Activity{
	private static final String TAG="TemplateWaitListActivity";
	private ArrayList<TemplateInfo> mTemplates = null;
	
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.template_waitlist);
		
	  	GetTemplatesTask gtlTask = new GetTemplatesTask();
	  	// The empty URL array is never read by doInBackground.
	  	gtlTask.execute(new URL[0]);		
	}
	public void updateTemplateList(ArrayList<TemplateInfo> alist)
	{
		// Rows are appended without clearing the layout, so calling this twice duplicates the
		// header and the rows.
		mTemplates = alist;
		LinearLayout ll = (LinearLayout) findViewById(R.id.templateWaitListlinearLayout);
		// The header is added only when there is at least one entry, so an empty list shows
		// nothing.
		if (mTemplates.size() != 0 ) {
			TextView tv = new TextView(this);
			// White text on the grey01 colour resource makes the header stand apart from the rows
			// below it.
			tv.setTextColor(Color.rgb(255, 255, 255));
			tv.setBackgroundColor(this.getResources().getColor(R.color.grey01));
			tv.setText(R.string.template_list_documents_2_submit);
			ll.addView(tv);
			for (TemplateInfo ti : mTemplates) {
				TemplateViewInfo tvf = new TemplateViewInfo(this, null);
				tvf.setTemplateInfo(ti);
				ll.addView(tvf);
				// Long presses are consumed by returning true; rows get no click listener, so a
				// tap does nothing.
				tvf.setOnLongClickListener( new android.view.View.OnLongClickListener() {
					@Override
					public boolean onLongClick(View v) {
						SDMLog.i(TAG, "onLongClick ");
						v.setBackgroundResource(android.R.drawable.list_selector_background);
						return true;
					}
					
				});
			}
		}
	}
	private class GetTemplatesTask extends AsyncTask<URL,Void,ArrayList<TemplateInfo>> { 
		private ProgressDialog mProgressDialog = null;

		public GetTemplatesTask() {
			super();
		}		
		
		@Override
		protected void onPreExecute() { 
			mProgressDialog = new ProgressDialog(TemplateWaitListActivity.this);
			mProgressDialog.setTitle(R.string.please_wait);
			mProgressDialog.setMessage(TemplateWaitListActivity.this.getString(R.string.retrieving_data));
			// Keeps the user from dismissing the dialog while the list is built.
			mProgressDialog.setCancelable(false);
			mProgressDialog.show();		
		}
		@Override
		protected ArrayList<TemplateInfo> doInBackground(URL... url) {
			ArrayList<TemplateInfo> templates = new ArrayList<TemplateInfo>();
			try{
				TemplateInfo ti1 = new TemplateInfo();
				ti1.setID("0001");
				ti1.setName("document 01:Date1");
				ti1.setDescription("Waiting to be submitted");
				templates.add(ti1);
				TemplateInfo ti2 = new TemplateInfo();
				ti2.setID("0002");
				ti2.setName("document 02:Date2");
				ti2.setDescription("Waiting to be submitted");
				templates.add(ti2);
				// Both entries are added before the sleep, so an interruption, which is only
				// logged, still returns both.
				Thread.sleep(100);
			}
			catch(InterruptedException e){
				SDMLog.printStackTrace(e);
			}
			return templates;
		}
		@Override
		protected void onPostExecute(ArrayList<TemplateInfo> aTemplates) {
	        if( mProgressDialog != null )
	          mProgressDialog.dismiss();
			// Runs on the UI thread, where adding views is allowed.
			updateTemplateList(aTemplates);
	  	}
	}
}
