/*
 * Runs the device in tablet mode. On creation it starts a task that shows a wait dialog for five
 * seconds and then opens the signature capture activity. Meanwhile it reads the tablet server URL
 * and terminal ID from the default shared preferences and, only if both are non-empty, runs a
 * TabletProvider on its own thread with a dummy capture device and an HTTP transport channel. When
 * the activity is finishing, onStop and onDestroy each queue a cancel input for the provider and
 * wait up to ten seconds for its thread.
 */
package de.norrolio.signdocmobile;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.widget.Toast;

import de.norrolio.signdocmobile.tabletprovider.DummyCaptureDevice;
import de.norrolio.signdocmobile.tabletprovider.TabletInput;
import de.norrolio.signdocmobile.tabletprovider.TabletProvider;
import de.norrolio.signdocmobile.utils.SDMLog;
import de.norrolio.signdocmobile.utils.TransportChannelHttp;

public class TabletMode extends Activity {
	private static final String TAG="TabletMode";
	/**
	 * Stays null when either preference is missing; onStop and onDestroy check it before touching
	 * the provider or its thread.
	 */
	TabletProvider      mTabletProvider = null;
	Thread              mTabletProviderThread = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	
		// Started before the preference check and independent of it, so the capture activity still
		// opens after the wait even when a toast reports missing settings.
		WaitForTabletTask task = new WaitForTabletTask();
		task.execute();  
		
	    SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(getBaseContext());
	    String tabletServer=pref.getString("tabletserverUrlPref", "");   
	    String tabletID=pref.getString("terminalIDPref", "");   
	    // A missing preference falls back to the empty default, so it counts as empty here; the
	    // URL is checked first, so at most one toast is shown.
	    if( tabletServer.length() == 0 )
			Toast.makeText(this, R.string.tabletmode_err_tabletserverurl_missing, Toast.LENGTH_LONG).show();
	    else if( tabletID.length() == 0 )
			Toast.makeText(this, R.string.tabletmode_err_tabletid_missing, Toast.LENGTH_LONG).show();
	    else{
			// The provider is passed to a Thread, so it is a Runnable, and its run loop works off
			// the UI thread until it handles a cancel input.
			mTabletProvider = new TabletProvider(tabletServer,tabletID,new DummyCaptureDevice(), new TransportChannelHttp() );			
			mTabletProviderThread = new Thread(mTabletProvider);
			mTabletProviderThread.start();
	    }
	}
	@Override
	protected void onRestart() {
		super.onRestart();
	}
	@Override
	protected void onDestroy() {
	    super.onDestroy();
	    if( mTabletProvider == null )
	    	return;
	    // Queues the cancel input, then blocks the UI thread for at most 10000 ms while the
	    // provider thread ends; any exception from join, such as an interrupt, is ignored.
	    mTabletProvider.addInput(new TabletInput(TabletInput.TI_ID_CANCEL));
	    try {
	    	mTabletProviderThread.join(10000);
	    }
	    catch(Exception e){}			
	}
	@Override
	protected void onStop() {
	    super.onStop();
	    // The capture activity stops tablet mode while the provider must go on serving it, so only
	    // a finishing activity stops the provider here, and onDestroy sends the stop input again.
	    if( mTabletProvider == null || !isFinishing() )
	    	return;
	    // The boolean from addInput is only logged; the join below runs whatever it returns.
	    boolean added = mTabletProvider.addInput(new TabletInput(TabletInput.TI_ID_CANCEL));
	    SDMLog.i(TAG, "onStop added stop rc:" + added);
	    try {
	    	mTabletProviderThread.join(10000);
	    }
	    catch(Exception e){}			
	}
	/**
	 * Called from the wait task's onPostExecute once the five-second wait is over.
	 */
	public void startCapture(){
		// call SignatureCapture activity
		Intent captureActivity = new Intent(this, SignatureCapture.class);
		startActivityForResult(captureActivity, SignatureCapture.SC_SIGNATURE_CAPTURE_REQEST);		
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if( SignatureCapture.SC_SIGNATURE_CAPTURE_REQEST == requestCode ){
		}
	}
	
	/**
	 * Shows a wait dialog, sleeps in the background, then starts capture; dismissing the dialog
	 * before that cancels the task and finishes the activity.
	 */
	private class WaitForTabletTask extends AsyncTask<Void,Void,Void> implements DialogInterface.OnDismissListener{
		private ProgressDialog mProgressDialog = null;

		public WaitForTabletTask() {
			super();
		}		
		
		@Override
		protected void onPreExecute() { 
			mProgressDialog = new ProgressDialog(TabletMode.this);
			mProgressDialog.setTitle(R.string.please_wait);
			mProgressDialog.setMessage(TabletMode.this.getString(R.string.waiting_for_tablet_server));
			mProgressDialog.show();		
			// The listener is attached after show(), and only a dismissal of this task's own
			// dialog leads to cancel(true).
			mProgressDialog.setOnDismissListener(this);
		}
		@Override
		protected Void doInBackground(Void... unused) {
			try{
				// Fixed five-second wait; cancel(true) interrupts this sleep, and the interruption
				// is only logged before returning.
				Thread.sleep(5000);
			}
			catch (InterruptedException e) {
				SDMLog.printStackTrace(e);
			}
			return null;
		}
		@Override
		protected void onPostExecute(Void unused) {
	        if( mProgressDialog != null )
	          mProgressDialog.dismiss();
	        startCapture();
		}
		@Override
		public void onDismiss(DialogInterface dialog) {
			if( mProgressDialog == dialog )
				cancel(true);
		}
		@Override
		protected void onCancelled(){
			// Runs on the UI thread in place of onPostExecute when the task was cancelled, so
			// capture is never started in that case.
			TabletMode.this.finish();
		}
	} // WaitForTabletTask
} // TabletMode
