/*
 * Lists offline templates. On creation it runs a background task behind a progress dialog that the
 * user cannot dismiss. When the task finishes, the UI thread appends one TemplateViewInfo row per
 * entry to a linear layout. The task builds three fixed entries and ignores its URL arguments.
 */
package de.norrolio.signdocmobile;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;

import de.norrolio.signdocmobile.utils.SDMLog;

import java.net.URL;
import java.util.ArrayList;

public class TemplateListActivity extends Activity{
	private static final String TAG="TemplateListActivity";
	private ArrayList<TemplateInfo> mTemplates = null;
	
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.templatelist);
		
	  	GetTemplatesTask gtlTask = new GetTemplatesTask();
	  	// An empty URL array is passed; doInBackground never reads it.
	  	gtlTask.execute(new URL[0]);		
	}
	public void updateTemplateList(ArrayList<TemplateInfo> alist)
	{
		// Rows are appended to the layout without clearing it, so a second call would add a second
		// set of rows.
		mTemplates = alist;
		LinearLayout ll = (LinearLayout) findViewById(R.id.templateListlinearLayout);
		// An empty list leaves the layout unchanged.
		if (mTemplates.size() != 0 ) {
			for (TemplateInfo ti : mTemplates) {
				TemplateViewInfo tvf = new TemplateViewInfo(this, null);
				tvf.setTemplateInfo(ti);
				ll.addView(tvf);
				tvf.setOnClickListener( new android.view.View.OnClickListener() {
					@Override
					public void onClick(View v) {
						SDMLog.i(TAG, "onClick ");
						// A tap only sets the row background to the platform list selector;
						// nothing is opened.
						v.setBackgroundResource(android.R.drawable.list_selector_background);
					}
					
				});
				tvf.setOnLongClickListener( new android.view.View.OnLongClickListener() {
					@Override
					public boolean onLongClick(View v) {
						SDMLog.i(TAG, "onLongClick ");
						v.setBackgroundResource(android.R.drawable.list_selector_background);
						// Returning true consumes the long press, so no click is delivered after
						// it.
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
			mProgressDialog = new ProgressDialog(TemplateListActivity.this);
			mProgressDialog.setTitle(R.string.please_wait);
			mProgressDialog.setMessage(TemplateListActivity.this.getString(R.string.retrieving_data));
			// Not cancelable, so the dialog stays up until onPostExecute dismisses it.
			mProgressDialog.setCancelable(false);
			mProgressDialog.show();		
		}
		@Override
		protected ArrayList<TemplateInfo> doInBackground(URL... url) {
			ArrayList<TemplateInfo> templates = new ArrayList<TemplateInfo>();
			try{
				TemplateInfo ti1 = new TemplateInfo();
				ti1.setID("0001");
				ti1.setName("template 01");
				ti1.setDescription("this is a template sign me please");
				templates.add(ti1);
				TemplateInfo ti2 = new TemplateInfo();
				ti2.setID("0002");
				ti2.setName("template 02");
				ti2.setDescription("here is another fun document");
				templates.add(ti2);
				TemplateInfo ti3 = new TemplateInfo();
				ti3.setID("0003");
				ti3.setName("template 03");
				ti3.setDescription("this is the final document!");
				templates.add(ti3);
				// All three entries are added before this sleep, so an interruption, which is only
				// logged, still returns the full list.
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
			// Runs on the UI thread, which is required because it adds views.
			updateTemplateList(aTemplates);
	  	}
	}
}
