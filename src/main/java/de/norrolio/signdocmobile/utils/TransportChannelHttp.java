/*
 * Sends each message to the tablet server as an HTTP POST through Apache HttpClient and fills a
 * TranportResponse with the reply. init must run before any send, and shutdown releases the
 * client's connections. The URI set by setTabletServer is read again on every send. String
 * messages go as application/xml bytes and binary messages as application/octet-stream of a given
 * length, both through one shared POST helper. Failures are never thrown to the caller; they come
 * back as rc_error carrying the exception message.
 */
package de.norrolio.signdocmobile.utils;

import de.norrolio.signdocmobile.tabletprovider.ITransportChannel;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.URI;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpProtocolParams;

public class TransportChannelHttp implements ITransportChannel {

    private String mTabletServer  = null;
    private String mTerminalID    = null;
    private HttpClient mHttpclient = null;

    @Override
    public void init() {
        mHttpclient = new DefaultHttpClient();
        // With Expect: 100-continue the client sends the headers first and waits for the server's
        // interim reply before sending the body.
        HttpProtocolParams.setUseExpectContinue(mHttpclient.getParams(), true);
    }

    @Override
    public void shutdown() {
        // After this the client's connection manager is shut down, so init must run again before
        // further sends.
        mHttpclient.getConnectionManager().shutdown();
    }

    @Override
    public void setTabletServer(String uri) {
        mTabletServer = uri;
    }

    @Override
    public void setTerminalID(String id) {
        this.mTerminalID = id;
    }

    public String terminalID() {
        return mTerminalID;
    }

    /**
     * Any exception, from URI parsing to network I/O, is turned into rc_error on the returned
     * response.
     */
    @Override
    public TranportResponse sendMessage(final String msg) {
        TranportResponse rsp = new TranportResponse();
        try {
            executeHttpPost(msg,rsp);
        } catch (ClientProtocolException cpe) {
            rsp.setReturnCode(ReturnCode.rc_error);
            rsp.setError(cpe.getMessage());
            SDMLog.printStackTrace(cpe);
        } catch (Exception e) {
            rsp.setReturnCode(ReturnCode.rc_error);
            rsp.setError(e.getMessage());
            SDMLog.printStackTrace(e);
        }
        return rsp;
    }

    @Override
    public TranportResponse sendMessage(final byte[] abody,int bodySize) {
        TranportResponse rsp = new TranportResponse();
        try {
            executeHttpPost(abody,bodySize,rsp);
        } catch (ClientProtocolException cpe) {
            rsp.setReturnCode(ReturnCode.rc_error);
            rsp.setError(cpe.getMessage());
            SDMLog.printStackTrace(cpe);
        } catch (Exception e) {
            rsp.setReturnCode(ReturnCode.rc_error);
            rsp.setError(e.getMessage());
            SDMLog.printStackTrace(e);
        }
        return rsp;
    }


    private void executeHttpPost(final String sPostBody,TranportResponse aRsp) throws Exception {
        // getBytes uses the platform default charset for the XML text.
        byte[] body = sPostBody.getBytes();
        executeHttpPost(new URI(mTabletServer), "application/xml", body, body.length, aRsp);
    }


    private void executeHttpPost(byte[] abody,int bodySize,TranportResponse aRsp) throws Exception {
        executeHttpPost(new URI(mTabletServer), "application/octet-stream", abody, bodySize, aRsp);
    }


    private void executeHttpPost(URI uri, String aContentType, byte[] abody,int bodySize,TranportResponse aRsp) throws Exception {
        byte[] result = null;
        HttpPost httppost = new HttpPost();
        httppost.setURI(uri);
        httppost.setHeader("Content-Type", aContentType);

        // Only the first bodySize bytes of the array are sent.
        HttpEntity postEntity = new ByteArrayEntity(abody, 0, bodySize);
        httppost.setEntity(postEntity);

        // The status line is not examined, so any completed exchange, including an error status,
        // ends in rc_ok below.
        HttpResponse response = mHttpclient.execute(httppost);

        HttpEntity r_entity = response.getEntity();
        // The header value is matched exactly, so a value with parameters, such as
        // "application/xml; charset=UTF-8", matches neither known type and leaves the content type
        // unset.
        String sContentType = r_entity.getContentType() != null ? r_entity.getContentType().getValue() : null;

        if (r_entity != null) {
            ByteArrayOutputStream content = new ByteArrayOutputStream();
            // For a non-streaming entity nothing is copied, and the result is an empty array, not
            // null.
            if (r_entity.isStreaming()) {
                InputStream is = r_entity.getContent();
                byte[] buf = new byte[4096];
                int read;
                while ((read = is.read(buf)) != -1) {
                    content.write(buf, 0, read);
                }
            }
            result = content.toByteArray();
        }

        if(null!=sContentType) {
            if(sContentType.compareTo("application/xml")==0)
                aRsp.setContentType(ContentType.ct_application_xml);
            else if(sContentType.compareTo("application/octet-stream")==0)
                aRsp.setContentType(ContentType.ct_application_octet_stream);
        }
        aRsp.setReturnCode(ReturnCode.rc_ok);
        aRsp.setResponse(result);
        // consumeContent finishes the entity so its connection can be reused.
        r_entity.consumeContent();
    }
}
