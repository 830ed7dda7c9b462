/*
 * Describes a channel that sends byte or string messages to a tablet server identified by URL and
 * terminal ID, and answers each send with a TranportResponse holding the reply bytes, a return
 * code, an error text and the reply's content type.
 */
package de.norrolio.signdocmobile.tabletprovider;

public interface ITransportChannel 
{
	public enum ContentType{ct_application_binary, ct_application_octet_stream, ct_application_xml, ct_unknown};
	

	public enum ReturnCode{rc_ok, rc_error, rc_none};

	public class TranportResponse
	{
		/**
		 * A fresh response reads rc_none and ct_unknown until a sender sets them; the body and
		 * error stay null.
		 */
		public TranportResponse()
		{
			mReturnCode = ReturnCode.rc_none;
			mContentType = ContentType.ct_unknown;
		}
		
		private byte[] mResponseBin = null; 
		private ReturnCode mReturnCode;
		private String mError;
		private ContentType mContentType;
		
		/**
		 * All accessors lock the response, so one thread can fill it while another reads.
		 */
		public synchronized byte[]  getResponse()
		{
			return mResponseBin;
		}

		public synchronized ReturnCode getReturnCode()
		{
			return mReturnCode;
		}


		public synchronized String getError()
		{
			return mError;
		}

		public synchronized void setResponse(byte[] aResponse)
		{
			mResponseBin = aResponse;
		}

		public synchronized void setReturnCode(ReturnCode aReturnCode)
		{
			mReturnCode = aReturnCode;
		}
		

		public synchronized void setError(String aError)
		{
			mError = aError;
		}
		
		public synchronized ContentType getContentType()
		{
			return mContentType;
		}

		public synchronized void setContentType(ContentType aContentType)
		{
			mContentType = aContentType;
		}

	}
	
	void init();
	void shutdown();
	void setTabletServer(String aURL);
	void setTerminalID(String aID);
	TranportResponse sendMessage(byte[] aBuffer, int aSize);
	public TranportResponse sendMessage(String aMessage);
}
