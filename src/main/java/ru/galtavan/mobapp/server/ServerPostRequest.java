/*
 * POST variant of ServerRequest that sends aPayload as the JSON body; the second constructor also
 * registers a listener for the response headers.
 */
package ru.galtavan.mobapp.server;

import com.android.volley.Response;

import org.json.JSONObject;

public class ServerPostRequest extends ServerRequest {

	public ServerPostRequest(String aUrl, JSONObject aPayload, IResponseListener aListener, Response.ErrorListener aErrorListener) {
		super(Method.POST, aUrl, aPayload, aListener, aErrorListener);
	}
	
	public ServerPostRequest(String aUrl, JSONObject aPayload, IResponseListener aListener, Response.ErrorListener aErrorListener, IHeadersListener headersListener) {
		super(Method.POST, aUrl, aPayload, aListener, aErrorListener, headersListener);
	}

}
