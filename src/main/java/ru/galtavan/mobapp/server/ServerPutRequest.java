/*
 * PUT variant of ServerRequest: the first constructor sends no body, and the second sends the
 * given JSON object as the body.
 */
package ru.galtavan.mobapp.server;

import com.android.volley.Response;

import org.json.JSONObject;

public class ServerPutRequest extends ServerRequest {

    public ServerPutRequest(String aUrl, IResponseListener aListener, Response.ErrorListener aErrorListener) {
        super(Method.PUT, aUrl, null, aListener, aErrorListener);
    }

    public ServerPutRequest(String aUrl,  JSONObject aPayload, IResponseListener aListener, Response.ErrorListener aErrorListener) {
		super(Method.PUT, aUrl, aPayload, aListener, aErrorListener);
	}

}
