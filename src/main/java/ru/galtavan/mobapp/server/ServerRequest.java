/*
 * Extends Volley's StringRequest so that requests send a JSON body, report response headers and
 * carry a cookie string. The constructor keeps every argument, so getCopyForAnotherTry can rebuild
 * the same request with a try count one higher. When sending, Volley calls getBody,
 * getBodyContentType and getHeaders. Then it calls parseNetworkResponse, where headers are
 * reported, and deliverResponse, which hands the string and this request to IResponseListener.
 */
package ru.galtavan.mobapp.server;

import android.util.Log;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.Response;
import com.android.volley.VolleyLog;
import com.android.volley.toolbox.StringRequest;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.apache.http.Header;
import org.apache.http.message.BasicHeader;
import org.json.JSONObject;

import ru.galtavan.mobapp.util.Logger;

public class ServerRequest extends StringRequest {

	private static final String TAG = "ServerRequest";
	
    public static interface IResponseListener {
        public void onResponse(ServerRequest serverRequest, String response);
    }
    
    public static interface IHeadersListener {
		void onHeadersReceived(Header[] headers);
	}
    
    private IResponseListener mListener;
    private Response.ErrorListener mErrorListener;

    private String mUrl;
    private int mMethod;

    private JSONObject mPayload;
	private IHeadersListener mHeadersListener;

    /**
     * Starts at 1 for a first attempt; each copy made by getCopyForAnotherTry adds one.
     */
    private int mTryCounter = 1;
    
    /**
     * Creates a new request with the given method.
     * 
     * @param aMethod the request {@link Method} to use
     * @param aUrl URL to fetch the string at
     * @param aPayload JSON body of the request, or null
     * @param aListener Listener to receive the String response
     * @param aErrorListener Error listener, or null to ignore errors
     */
    public ServerRequest(int aMethod, String aUrl, JSONObject aPayload, IResponseListener aListener, Response.ErrorListener aErrorListener) {
        // StringRequest gets a null success listener because deliverResponse is overridden to
        // route the string to mListener instead.
        super(aMethod, aUrl, null, aErrorListener);
        mMethod = aMethod;
        mUrl = aUrl;
        mPayload = aPayload;
        mListener = aListener;
        mErrorListener = aErrorListener;
        Log.i(TAG, aUrl);
        // more tries to deliver request
        setRetryPolicy(new CustomRetryPolicy(60000));
        Logger.logD(TAG, String.format(Locale.US, "request for (%s %s): %s", mMethod, mUrl, aPayload));
    }
    
    public ServerRequest(int aMethod, String aUrl, JSONObject aPayload, IResponseListener aListener, Response.ErrorListener aErrorListener, IHeadersListener aHeaderListener) {
    	this(aMethod, aUrl, aPayload, aListener, aErrorListener);
    	mHeadersListener = aHeaderListener;
    }
    
	/**
	 * The copy shares the same payload object, but it takes no cookies from this request, so
	 * setCookies must be called on it again if they are needed.
	 */
	public ServerRequest getCopyForAnotherTry(){
    	ServerRequest sReq = new ServerRequest(mMethod, mUrl, mPayload, mListener, mErrorListener, mHeadersListener);
    	sReq.mTryCounter = mTryCounter + 1;
    	return sReq;
    }	
	
    public int getTryCounter() {
		return mTryCounter;
	}
    
	/* (non-Javadoc)
	 * @see com.android.volley.Request#getBody()
	 * 
	 * The byte array returned from this method is the request body.
	 */
    @Override
    public byte[] getBody() {
        try {
            // A null payload gives a null body; otherwise the JSON text is encoded as UTF-8.
            return mPayload != null ? mPayload.toString().getBytes(PROTOCOL_CHARSET) : null;
        } catch (UnsupportedEncodingException uee) {
            // Every Java platform must support UTF-8, so this branch is not expected to run.
            VolleyLog.wtf("Unsupported Encoding while trying to get the bytes of %s using %s", mPayload.toString(), PROTOCOL_CHARSET);
            return null;
        }
    }
    
    @Override
    public String getBodyContentType() {
    	// Declares UTF-8 JSON even for a request that has no payload.
    	return PROTOCOL_CONTENT_TYPE;
    }
    
	@Override
	protected Response<String> parseNetworkResponse(NetworkResponse aResponse) {
		// Runs on the thread where Volley parses the response, before the body is turned into a
		// string and before delivery.
		if (mHeadersListener != null) {
			mHeadersListener.onHeadersReceived(toApacheHeaders(aResponse.allHeaders));
		}
		return super.parseNetworkResponse(aResponse);
	}

	// Volley 1.2.1 keeps every header (repeated Set-Cookie too) in allHeaders, not in apacheHeaders.
	private static Header[] toApacheHeaders(List<com.android.volley.Header> aHeaders) {
		// A null header list yields an empty array, never null, so listeners can always iterate
		// over it.
		Header[] headers = new Header[aHeaders == null ? 0 : aHeaders.size()];
		for (int i = 0; i < headers.length; i++) {
			// Each Volley header becomes one BasicHeader in the same order, so two entries with
			// the same name give two array elements.
			headers[i] = new BasicHeader(aHeaders.get(i).getName(), aHeaders.get(i).getValue());
		}
		return headers;
	}
	
    @Override
    protected void deliverResponse(String aResponse) {
        // Passes this request along too, so the listener can tell which request answered and read
        // getTryCounter.
        mListener.onResponse(this, aResponse);
    }

    private static final String COOKIE_HEADER_NAME = "Cookie";
	private static final String PROTOCOL_CHARSET = "utf-8";
	private static final String PROTOCOL_CONTENT_TYPE = String.format("application/json; charset=%s", PROTOCOL_CHARSET);

	/**
	 * Raw value for the Cookie header; while it is null no Cookie header is added.
	 */
	private String mCookies;

	public void setCookies(String aCookies) {
		mCookies = aCookies;
	}
	
	@Override
	public Map<String, String> getHeaders() throws AuthFailureError {
		Map<String, String> headerValues = new HashMap<String, String>();
		// Copies StringRequest's headers into a fresh mutable map; a set cookie string then
		// replaces any Cookie entry from there.
		headerValues.putAll(super.getHeaders());
		if (mCookies != null) {
			headerValues.put(COOKIE_HEADER_NAME, mCookies);
		}
		return headerValues;
	}
	
}
