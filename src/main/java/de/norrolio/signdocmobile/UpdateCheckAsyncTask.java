/*
 * Checks for an app update. In the background it downloads each given URL in turn to one file path
 * and stops at the first URL whose file reads as a package archive. That archive is compared with
 * the installed app: the package name and signature set must match, and then the version codes
 * decide the result. The progress bar is visible while the task runs, and afterwards the listener
 * gets the UC_RC_* code and the file path on the UI thread.
 */
package de.norrolio.signdocmobile;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.os.AsyncTask;
import android.view.View;
import android.widget.ProgressBar;

import de.norrolio.signdocmobile.utils.SDMLog;

import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.Arrays;
import java.util.HashSet;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

public class UpdateCheckAsyncTask extends AsyncTask<String, Void, Integer> {
	private final static String TAG="UpdateCheckAsyncTask";
	private final ProgressBar mProgressBar;
	private final Context mContext;
	private final String mFilePath;
	/**
	 * Called exactly once, from onPostExecute, with the final code.
	 */
	UpdateCheckListner 			mListener;
	public static final int UC_RC_APK_NOTFOUND      =1;
	public static final int UC_RC_APK_OLDER_VERSION =2;
	public static final int UC_RC_APK_SAME_VERSION  =3;
	public static final int UC_RC_APK_NEWER_VERSION =4;
	public static final int UC_RC_ERROR             =-1;
	/**
	 * Every URL is downloaded to the same filepath, so each attempt overwrites the file from the
	 * one before.
	 */
	UpdateCheckAsyncTask(Context context, ProgressBar progess, UpdateCheckListner listner, String filepath) { 
		mProgressBar = progess;
		mContext = context;
		mListener = listner;
		mFilePath = filepath;
	} 
 
	@Override 
	protected void onPreExecute() { 
		mProgressBar.setVisibility(View.VISIBLE);	
	} 
	@Override 
	protected Integer doInBackground(String... urls) {
		// No URLs gives UC_RC_ERROR. For urls [a, b], where a is not an archive and b holds a
		// newer version, the loop checks b and returns UC_RC_APK_NEWER_VERSION; any code other
		// than NOTFOUND, errors included, ends the loop.
		if( 1 <= urls.length){
			int rc = UC_RC_APK_NOTFOUND;
			for( String downloadURL:urls ){
				rc = downloadAndCheck( downloadURL, mFilePath );
				if( UC_RC_APK_NOTFOUND != rc ){
					break;
				}
			}
			return rc;
		}
		return UC_RC_ERROR;
	} 
	
	// return value is one of the UC_RC_* codes
    private int downloadAndCheck(String aDownloadURL, String aFilePath){
    	try{
        	// Open a stream from the URL
    		FileOutputStream os = new FileOutputStream(aFilePath);
    		DefaultHttpClient httpclient = new DefaultHttpClient();
    		HttpGet httpget = new HttpGet(aDownloadURL);
    		HttpResponse response = httpclient.execute(httpget);

    		HttpEntity entity = response.getEntity();
    		if (entity != null) {
    			InputStream stream = entity.getContent();
    			byte[] buf = new byte[0x100000];
    			int numBytesRead;
    			// We read from the stream 1mb buffer size at a time.
    			do {
    				// read returns -1 at end of stream; the loop stops on any count that is not
    				// positive.
    				numBytesRead = stream.read(buf);
    				if (numBytesRead > 0)
    					os.write(buf, 0, numBytesRead);
    			} while (numBytesRead > 0);
    			os.flush();
    			os.close();
    			stream.close();
    			httpclient.getConnectionManager().shutdown();
    		}
    	}
        catch (Exception e) {
    		SDMLog.printStackTrace(e);
    	}
        PackageManager packageManager = mContext.getPackageManager();
        // Returns null when the file is not a readable package archive, which becomes
        // UC_RC_APK_NOTFOUND and lets the caller try the next URL.
        PackageInfo pi = packageManager.getPackageArchiveInfo(aFilePath, PackageManager.GET_SIGNATURES);
        int result;
        if( pi != null ){
        	SDMLog.d(TAG, "apk downloaded:" + aDownloadURL);
        	int newPackageVersion = pi.versionCode;
    		try {
    			PackageInfo installed = 
    					mContext.getPackageManager().getPackageInfo(
    						mContext.getPackageName(), PackageManager.GET_SIGNATURES);
    			int currentVersionCode = installed.versionCode;
                SDMLog.d(TAG, "installed version:" + currentVersionCode);
                SDMLog.d(TAG, "downloaded version:" + newPackageVersion);
                // A different package name or signature set gives UC_RC_ERROR before any version
                // is compared. Otherwise, with installed 12: downloaded 12 is SAME, 15 is NEWER
                // and 10 is OLDER.
                if( !mContext.getPackageName().equals(pi.packageName)
                		|| !signaturesMatch(installed.signatures, pi.signatures) ){
                	SDMLog.d(TAG, "apk package or signature does not match installed package");
                	result = UC_RC_ERROR;
                }
                else if( currentVersionCode == newPackageVersion )
                	result = UC_RC_APK_SAME_VERSION;
                else if( currentVersionCode < newPackageVersion )
                	result = UC_RC_APK_NEWER_VERSION;
                else 
                	result = UC_RC_APK_OLDER_VERSION;
    		} 
    		catch (PackageManager.NameNotFoundException e) {
    	        SDMLog.printStackTrace(e);
    	        result = UC_RC_ERROR;
    		}		
        }
        else{
            SDMLog.d(TAG, "UC_RC_APK_NOTFOUND");
        	result = UC_RC_APK_NOTFOUND;
        }
 		return result;
    }

	/**
	 * Compares the signatures as sets, so order and duplicates are ignored; null or empty arrays
	 * on either side never match. For example, installed {A} and downloaded {A, B} do not match.
	 */
	private static boolean signaturesMatch(Signature[] aInstalled, Signature[] aDownloaded) {
		if( aInstalled == null || aDownloaded == null || aInstalled.length == 0 || aDownloaded.length == 0 )
			return false;
		return new HashSet<Signature>(Arrays.asList(aInstalled)).equals(
				new HashSet<Signature>(Arrays.asList(aDownloaded)));
	}

	@Override 
	protected void onPostExecute(Integer rc) { 
		// Runs on the UI thread, which lets it change the view and call back the listener.
		mProgressBar.setVisibility(View.INVISIBLE); 
		mListener.UpdateCheckDone(rc, mFilePath);
		return; 
	}

	/**
	 * Callback receiving the UC_RC_* code and the path where the last download was written.
	 */
	interface UpdateCheckListner {
        void UpdateCheckDone(int rc, String filePath);
    }
} // UpdateCheckAsyncTask
