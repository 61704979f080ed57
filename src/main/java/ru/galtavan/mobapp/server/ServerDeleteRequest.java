/*
 * DELETE variant of ServerRequest: the first constructor sends no body, and the second sends the
 * given JSON object as the body.
 */
package ru.galtavan.mobapp.server;

import com.android.volley.Response;

import org.json.JSONObject;

public class ServerDeleteRequest extends ServerRequest {

    public ServerDeleteRequest(String aUrl, IResponseListener aListener, Response.ErrorListener aErrorListener) {
        super(Method.DELETE, aUrl, null, aListener, aErrorListener);
    }

    public ServerDeleteRequest(String aUrl,  JSONObject aPayload, IResponseListener aListener, Response.ErrorListener aErrorListener) {
    	super(Method.DELETE, aUrl, aPayload, aListener, aErrorListener);
    }
}
