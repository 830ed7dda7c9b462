/*
 * Uploads one document to the web server's preload service as a SOAP UploadDocument call and
 * reports the reference id from the reply. onPreExecute opens the progress dialog. doInBackground
 * wraps the document bytes or stream between a SOAP prefix and postfix, streams them through
 * CallWebService and cuts the ref_id out of the response. onPostExecute closes the dialog and
 * passes the server, result and error text to the listener. The progress callbacks drive the same
 * dialog, and mUploadRefID is shared with transferCancelled, which swaps in the cancel marker and
 * aborts the running POST.
 */
package de.norrolio.signdocmobile;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;

import de.norrolio.signdocmobile.SettingsUtils.SDMConfigProfile;
import de.norrolio.signdocmobile.SettingsUtils.SDMConfigProfileHelper;
import de.norrolio.signdocmobile.utils.CountingInputStreamEntity;
import de.norrolio.signdocmobile.utils.SDMLog;
import de.norrolio.signdocmobile.utils.TrustAllSSLSocketFactory;
import de.norrolio.signdocmobile.utils.UploadDocumentInputStream;

import java.io.IOException;
import java.security.KeyManagementException;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.UnrecoverableKeyException;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.ResponseHandler;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.entity.AbstractHttpEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;
import org.apache.http.util.EntityUtils;

public class DocumentUploadAsyncTask extends AsyncTask<UploadParams, Void, String> 
								implements CountingInputStreamEntity.StreamProgressListener, DialogInterface.OnCancelListener
{
	/**
	 * Set as the result by transferCancelled; when doInBackground sees it, reply parsing is
	 * skipped and this marker is returned.
	 */
	public final static String CANCEL_MSG			= "cancel";
	private final static String TAG					= "DocumentUploadAsyncTask";
	/**
	 * Appended to the server base from UploadParams to form the POST target.
	 */
	private static final String SERVICE_URL			= "/services/preload";
	private static final String SOAP_ACTION 		= "UploadDocument";
	
    private ProgressDialog 		mProgressDialog		= null;
    private Context				mContext 			= null;
    /**
     * Stays empty when the call fails or the reply has no complete ref_id element.
     */
    private String				mUploadRefID 		= "";
    private String				mErrorString 		= "";			// Error if upload failed
    private UploadParams 		mParams 			= null;
    /**
     * Non-null only while CallWebService runs, so transferCancelled can abort the request in
     * flight.
     */
    private HttpPost			mHttppost			= null;			// HTTP API Interface
    private volatile boolean    mIsAborted			= false;
    
	DocumentUploadListner mListener;
	
	// Constructor
	DocumentUploadAsyncTask(Context context, DocumentUploadListner listner)
	{
		mContext = context;
		mListener = listner;
	}
	
	// Shows a cancelable progress dialog while the document is uploaded.
	protected void onPreExecute() 
	{    
		// Start busy dialog
		mProgressDialog = new ProgressDialog(mContext);
		mProgressDialog.setTitle(R.string.please_wait);
		mProgressDialog.setMessage(mContext.getString(R.string.documentview_loading));
		mProgressDialog.setCancelable(true);
		mProgressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		// The back key cancels the dialog, which calls onCancel.
		mProgressDialog.setOnCancelListener(this);
		mProgressDialog.show();   
	}

	@Override
	protected String doInBackground(UploadParams... params) 
	{
		// Only the first parameter is used.
		mParams = params[0];

		SDMLog.d(TAG, "doInBackground start");

		String SOAP_PREFIX =
                 "<soapenv:Envelope xmlns:soapenv=\"http://schemas.xmlsoap.org/soap/envelope/\" xmlns:sdw=\"http://sdweb/\">" +
                 "<soapenv:Header/>" +
			     "<soapenv:Body>" +
				 "<sdw:UploadDocument>" +
				 "<docdata64>";
        String SOAP_POSTFIX =
                 "</docdata64>" + 
                 "</sdw:UploadDocument>" +
                 "</soapenv:Body>" + 
                 "</soapenv:Envelope>";
		// The document content comes from the byte array or input stream of UploadParams and is
		// streamed between prefix and postfix.
		UploadDocumentInputStream inStream = new UploadDocumentInputStream(SOAP_PREFIX, 
														mParams.getBytes(),
														mParams.getInputStream(),
														SOAP_POSTFIX);
		
		CountingInputStreamEntity requestEntity  = null;
		

		// The entity length is what the combined stream reports as available up front, and this
		// task receives its progress callbacks.
		requestEntity = new CountingInputStreamEntity(inStream, inStream.available(), this);
		
		SDMLog.d(TAG, "entity.isStreaming :" + requestEntity.isStreaming());
		
    	String responseString = "";
		try 
		{
			String url = mParams.getWebserver() + SERVICE_URL;
			responseString = CallWebService(url, SOAP_ACTION, requestEntity);

		} catch (Throwable t) 
		{
			SDMLog.printStackTrace(t);
		}
		
		// Skip parsing when the upload was cancelled.
		if(mUploadRefID.compareTo(CANCEL_MSG) != 0)
		{
			SDMLog.d(TAG, "doInBackground done:" + responseString);
			
			// 8 is the length of "<ref_id>". Example: with "<ref_id>" at index 10 and "</ref_id>"
			// at 20, ixStart is 18 and the id is characters 18 and 19. A missing closing tag gives
			// ixEnd -1, and the check fails.
			int ixStart = responseString.indexOf("<ref_id>") + 8;
			int ixEnd = responseString.indexOf("</ref_id>");
			if(ixStart < ixEnd && ixStart < responseString.length() && ixEnd < responseString.length())
				mUploadRefID = responseString.substring(ixStart, ixEnd);

			SDMLog.d(TAG, "doInBackground mUploadRefID:" + mUploadRefID);
		}
		
		return mUploadRefID;
	}

	/**
	 * Builds a fresh client per call with http on port 80 and https on 443; the active profile's
	 * ignore-SSL-validity setting chooses the https factory. Returns the response body, or "" on
	 * any exception. Only the generic Exception branch records its text through setErrorString;
	 * the four security exceptions are just logged.
	 */
	String CallWebService(String url, String soapAction, AbstractHttpEntity envelope) 
	{
		DefaultHttpClient httpclient = null;
		String responseString = "";
		
		try
        {
			
			HttpParams params = new BasicHttpParams();
			SchemeRegistry schReg = new SchemeRegistry();			
			schReg.register( new Scheme("http", PlainSocketFactory.getSocketFactory(), 80));
		
			SDMConfigProfile activeProfile = SDMConfigProfileHelper.getInst().getActiveProfile(mContext);
			if(activeProfile.getIgnoreSSLvalidity())
			{
				schReg.register(new Scheme("https",
						            TrustAllSSLSocketFactory.getDefault(),
						            443));
			}
			else
			{
				schReg.register( new Scheme("https", SSLSocketFactory.getSocketFactory(), 443));
			}
			
		    ClientConnectionManager conMgr = new ThreadSafeClientConnManager(params, schReg);
			httpclient = new DefaultHttpClient(conMgr, params);
			
			// With Expect: 100-continue the server can refuse the request before the body is
			// streamed.
			HttpProtocolParams.setUseExpectContinue(httpclient.getParams(), true);

			mHttppost = new HttpPost(url);	
			
			// Setup the headers required by the WebService
			mHttppost.setHeader("soapaction", soapAction);
			mHttppost.setHeader("Content-Type", "text/xml; charset=utf-8");
			mHttppost.setEntity(envelope);

			ResponseHandler<String> rh = new ResponseHandler<String>()
						{ 
							public String handleResponse(HttpResponse response) throws ClientProtocolException, IOException
						  	{
						  		HttpEntity entity = response.getEntity();
						  		StringBuffer out = new StringBuffer();
						  		// The bytes are decoded with the platform default charset.
						  		byte[] b = EntityUtils.toByteArray(entity);
						  		out.append(new String(b, 0, b.length));
						  		return out.toString();
							}
						};
			
			responseString = httpclient.execute(mHttppost, rh);
		}
		catch (KeyManagementException e) 
		{
			SDMLog.printStackTrace(e);
		}
		catch (NoSuchAlgorithmException e) 
		{
			SDMLog.printStackTrace(e);
		}
		catch (KeyStoreException e) 
		{
			SDMLog.printStackTrace(e);
		}
		catch (UnrecoverableKeyException e) 
		{
			SDMLog.printStackTrace(e);
		}
		catch (Exception e) 
		{
			SDMLog.printStackTrace(e);
			setErrorString(e.toString());
		}
						
		// httpclient is still null when setup failed before it was created.
		if (httpclient != null)
        {
        	httpclient.getConnectionManager().shutdown();
    	}
		
		// Cleared so a later transferCancelled does not abort a finished request.
		mHttppost = null;
		
		return responseString;
	}
	
	@Override
    protected void onPostExecute(String string) 
    {
		// transferDone is not called when the upload fails before its end
		mProgressDialog.dismiss();
		// string is the parsed id, "" or CANCEL_MSG; the error text is set only when
		// CallWebService hit a generic exception.
		mListener.DocumentUploadDone(mParams.getWebserver(), string, getErrorString());
    }	
	
	//==========================================================================
	// Get/Set ErrorString
	//==========================================================================
	public synchronized void setErrorString(String errorString) 
	{
		// Make sure that asynchronous threads get the right mErrorString value
		mErrorString = errorString;
	}
	
	public synchronized String getErrorString() 
	{
		// Make sure that asynchronous threads get the right mErrorString value
		return mErrorString;
	}

	//==========================================================================
	// Implementation: interface StreamProgressListener
	//==========================================================================
	public void transferred(int num) 
	{
		mProgressDialog.setProgress(num);
	}

	public void transferSize(int size) 
	{
		// Sets the bar's maximum; transferred then moves the bar against it.
		mProgressDialog.setMax(size);
	}

	public void transferDone() 
	{
		mProgressDialog.dismiss();
	}
	
	public void transferCancelled() 
	{
		// Marks the result as cancelled first, so doInBackground skips parsing, then aborts the
		// POST if one is running; exceptions from abort are swallowed.
		mUploadRefID = CANCEL_MSG;
		if(mHttppost != null)
		{
			try
			{
				mHttppost.abort();
			}
			catch(Exception e)
			{
				// Nop
			}
		}
	}
	
	//==========================================================================
    // Implementation: class DialogInterface.OnCancelListener
    //==========================================================================
	public void onCancel(DialogInterface dialog) 
	{
		// Only records the flag; the network request keeps running unless transferCancelled aborts
		// it. isAborted reads the flag back under the same lock.
		setAborted(true);
	}

	public synchronized boolean isAborted() 
	{
		return mIsAborted;
	}

	public synchronized void setAborted(boolean b) 
	{
		mIsAborted = b;
	}

}
