/*
 * Downloads a document in the background while a cancellable progress dialog is shown, then
 * reports the outcome to a DocumentDownloadListner. doInBackground builds an Apache HttpClient
 * with 5-second timeouts, picks the https socket factory from the active profile, and loads the
 * caller's cookie string into a store for the URL's host. It streams the response body into the
 * params' output stream only when the response is a 200 typed as octet-stream. The result code and
 * message are written on the worker thread and read in onPostExecute on the UI thread, so their
 * accessors are synchronized.
 */
package de.norrolio.signdocmobile;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;

import de.norrolio.signdocmobile.SettingsUtils.SDMConfigProfile;
import de.norrolio.signdocmobile.SettingsUtils.SDMConfigProfileHelper;
import de.norrolio.signdocmobile.utils.SDMLog;
import de.norrolio.signdocmobile.utils.TrustAllSSLSocketFactory;

import java.io.InputStream;
import java.net.URL;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.impl.client.BasicCookieStore;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.impl.cookie.BasicClientCookie;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

public class DocumentDownloadAsyncTask extends AsyncTask<DownloadParams, Integer, String>
{
	private static final String TAG = "DocumentDownloadAsyncTask";
	
	private ProgressDialog mProgressDialog = null;
	private Context mContext = null;
	
	private DownloadParams mParams = null; 
	
	public static final int DOWNLOADDOC_RC_ERR = -1;
	public static final int DOWNLOADDOC_RC_OK = 0;
	
	
	
	/**
	 * Starts at the error code, so any path that does not reach the success branch reports
	 * failure.
	 */
	private int mRC = DOWNLOADDOC_RC_ERR;
	private String mErrorMsg = "";
	
	DocumentDownloadListner mListener;
	
	/**
	 * The context also hosts the ProgressDialog, so it must be one that can show a dialog, such as
	 * an Activity.
	 */
	DocumentDownloadAsyncTask(Context context, DocumentDownloadListner listner) 
	{ 
		mContext = context; 
		mListener = listner;
	}
	
	@Override
	protected void onPreExecute() 
	{
		mProgressDialog = new ProgressDialog(mContext);
		mProgressDialog.setTitle(R.string.please_wait);
		mProgressDialog.setMessage(mContext.getString(R.string.documentview_downloading));
		mProgressDialog.setCancelable(true);
		// Cancelling the dialog cancels the task with interruption. AsyncTask then calls the empty
		// onCancelled instead of onPostExecute, so the listener is never called.
		mProgressDialog.setOnCancelListener
		(
				new DialogInterface.OnCancelListener() 
				{
					public void onCancel(DialogInterface dialog) 
					{
						cancel(true);
					}
				}
		);
		mProgressDialog.show();
	} 
	
	@Override
	protected void onCancelled() 
	{
	}
	
	@Override
	protected String doInBackground(DownloadParams ... _params) 
	{
		// Only the first DownloadParams is used. The code and message are reset before any work
		// starts.
		mParams = _params[0];
		setRC(DocumentDownloadAsyncTask.DOWNLOADDOC_RC_ERR);
		setErrorMsg("");
		
		try 
		{
			SDMLog.i(TAG, "params " + mParams.toString()); 
			
			HttpParams httpParameters = new BasicHttpParams();
			// Both the connect timeout and the socket read timeout are 5000 ms.
			int timeoutConnection = 5000;
			HttpConnectionParams.setConnectionTimeout(httpParameters, timeoutConnection);
			int timeoutSocket = 5000;
			HttpConnectionParams.setSoTimeout(httpParameters, timeoutSocket);
			
			SchemeRegistry schReg = new SchemeRegistry(); 
			schReg.register(new Scheme("http", PlainSocketFactory.getSocketFactory(), 80)); 
			
			SDMConfigProfile profile = SDMConfigProfileHelper.getInst().getActiveProfile(mContext);
			// When the profile's ignore-SSL-validity setting is on, https on port 443 uses
			// TrustAllSSLSocketFactory. Otherwise it uses the library's default SSL factory.
			if (profile.getIgnoreSSLvalidity()) {
				schReg.register(new Scheme("https",TrustAllSSLSocketFactory.getDefault(), 443)); 
			}
			else {
				schReg.register(new Scheme("https",SSLSocketFactory.getSocketFactory(), 443));
			}
			
			ClientConnectionManager conMgr = new ThreadSafeClientConnManager(httpParameters, schReg);
			DefaultHttpClient httpclient =  new DefaultHttpClient(conMgr, httpParameters);
			
			BasicCookieStore cookieStore = new BasicCookieStore();
			URL url = new URL(mParams.getUrl());
			String domain = url.getHost();
			
			// the cookie string is "name=value" pairs separated by "; "; a value may hold '='
			String[] cookies = mParams.getCookie().split(";");
			for (int i = 0; i < cookies.length; i++) {
				// Example: "a=1; b=x=y; c" yields cookies a with value "1" and b with value "x=y".
				// The part "c" has no '=' and is skipped.
				String[] nvp = cookies[i].trim().split("=", 2);
				if (nvp.length < 2) {
					continue;
				}
				BasicClientCookie c = new BasicClientCookie(nvp[0], nvp[1]);
				// Each cookie is bound to the request URL's host so the store sends it with this
				// GET.
				c.setDomain(domain);
				cookieStore.addCookie(c);
			}
			
			httpclient.setCookieStore(cookieStore);
			
			HttpGet httpget = new HttpGet(mParams.getUrl()); 
			HttpResponse response = httpclient.execute(httpget); 
			
			HttpEntity entity = response.getEntity(); 
			
		    Header headerType = entity.getContentType();
		    
		    if ( response.getStatusLine() == null ) 
		    {
	    		SDMLog.e(TAG,"Erorr occured getStatusLine null" );
		    }
		    else 
		    {
	    		SDMLog.i(TAG," getStatusCode:" + response.getStatusLine().getStatusCode() );
		    }
		    
		    if ( null == headerType ) 
		    {
		    	SDMLog.e(TAG,"getContentType null" );
		    }
		    else 
		    {
		    	SDMLog.i(TAG," headerType:" + headerType.toString() );
		    }
		    
		    // The comparison is exact and case-sensitive: the type must be
		    // "application/octet-stream" or its percent-encoded form. Any other status or type
		    // sets the generic error message.
		    if (   response.getStatusLine() != null
		    	&& 200 == response.getStatusLine().getStatusCode() 
	            && null != headerType 
	            && (   0 == headerType.getValue().compareTo("application/octet-stream")
	            	|| 0 == headerType.getValue().compareTo("application%2Foctet-stream")))
	        { 
		    	if (entity != null) 
			    { 
		    		int downloadedSize = 0;

			    	InputStream stream = entity.getContent();
			    	int numBytesRead; 
			    	// Reads in 1 MiB chunks until read returns 0 or -1. downloadedSize sums the
			    	// bytes that are actually written.
			    	byte[] buf = new byte[1024 * 1024];
			    	do {
			    		numBytesRead = stream.read(buf);
			    		if (numBytesRead > 0)
			    		{	
			    			 mParams.getOutStream().write(buf, 0, numBytesRead); 
			    			 downloadedSize += numBytesRead;
			    		}
			    	} while (numBytesRead > 0);

			    	mParams.getOutStream().flush();
			    	// The output stream is closed here, so on success the listener receives an
			    	// already-closed stream.
			    	mParams.getOutStream().close();
			    	stream.close();
			    	httpclient.getConnectionManager().shutdown();
			    	
			    	SDMLog.i(TAG, "downloadedSize: " + downloadedSize);
			    	
			    	setRC(DOWNLOADDOC_RC_OK);
			    	return "done";
			    }
	        }
		    else 
		    {
		    	setRC(DocumentDownloadAsyncTask.DOWNLOADDOC_RC_ERR);
		    	setErrorMsg(mContext.getString(R.string.documentview_erroroccured));
		    }
		} 
		catch (Exception e) 
		{
			// Any exception, such as a malformed URL, a timeout or a write failure, ends up here
			// as a failure with the generic error message.
			SDMLog.printStackTrace(e);
			setRC(DocumentDownloadAsyncTask.DOWNLOADDOC_RC_ERR);
			setErrorMsg(mContext.getString(R.string.documentview_erroroccured));
			
			if (mParams != null) {
				SDMLog.e(TAG, "params " + mParams.toString());
			}
		}
		return null; 
	}
	
	@Override 
	public void onProgressUpdate(Integer... args) 
	{
		
	}
	
	@Override
	protected void onPostExecute(String string) 
	{
		mProgressDialog.dismiss();
		// The destination, URI and file destination are passed through unchanged from the params
		// given to execute.
		mListener.DocumentDownloadDone(getRC(),mParams.getOutStream(), getErrorMsg(), mParams.getDestination(), mParams.getUri(), mParams.getFileDest());
	}
	
	private synchronized void setRC(int aRC) { mRC = aRC; }
	private synchronized int getRC() { return mRC; }
	
	private synchronized void setErrorMsg(String aErrorMsg) { mErrorMsg = aErrorMsg; }
	private synchronized String getErrorMsg() { return mErrorMsg; }
}
