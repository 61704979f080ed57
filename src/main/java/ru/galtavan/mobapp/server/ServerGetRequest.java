/*
 * GET variant of ServerRequest that never sends a body, because its payload is always null.
 */
package ru.galtavan.mobapp.server;

import com.android.volley.Response;

public class ServerGetRequest extends ServerRequest {

    public ServerGetRequest(String aUrl, IResponseListener aListener, Response.ErrorListener aErrorListener) {
        super(Method.GET, aUrl, null, aListener, aErrorListener);
    }
}
