package ru.galtavan.mobapp.server;

import com.android.volley.Response;
import com.android.volley.VolleyError;

/**
 * Adapts a Volley error callback to IServerResponseListener, passing the VolleyError as the data
 * with a false result flag.
 */
class StdErrorListener implements Response.ErrorListener {
    
    IServerResponseListener mListener;
    
    public StdErrorListener(IServerResponseListener aListener){
    	mListener = aListener;
    }    

    @Override
    public void onErrorResponse(VolleyError error) {
    	mListener.OnResponse(false, error);
    }
}
