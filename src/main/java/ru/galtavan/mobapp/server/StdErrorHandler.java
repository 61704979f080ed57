/*
 * Turns a failed response's data object into a user-facing error dialog through ErrorHandler. The
 * runtime type of aData picks the message: EmptyResponseError, the app's ServerError, a Volley
 * NoConnectionError, a Volley ServerError with or without a status, or anything else. The aResult
 * flag is never consulted.
 */
package ru.galtavan.mobapp.server;

import com.android.volley.NoConnectionError;

import java.util.Locale;

import ru.galtavan.mobapp.R;
import ru.galtavan.mobapp.util.ErrorHandler;
import ru.galtavan.mobapp.util.Logger;

public class StdErrorHandler {
	private static final String TAG = "StdErrorHandler";


	public static void onErrorOrWrongData(ParsedResponse aResponses){
		onErrorOrWrongData(aResponses.result, aResponses.object);
	}
	
	public static void showErrorDialog(String aTitle, String aText){
		ErrorHandler.showError(aTitle, aText);
	}
	
	/**
	 * 
	 * @param aResult
	 * @param aData
	 * 
	 * Example:
	 * 
	 *	mServer.getCatalogueMainCategories(new ServerResponseHandler(Category[].class) {
	 *	    protected void onSuccess(Object aData) {
	 * 		}
	 * 		
	 * 		protected void onAnyResult(boolean aResult, Object aData) {
	 * 			mOnDataDownloadListener.dataDownloadedSuccefully(true);
	 * 		};
	 * 	});
	 * 	
	 */
	public static void onErrorOrWrongData(boolean aResult, Object aData){
		
		// instanceof is false for null, so null data falls through to the last branch and shows an
		// empty text.
		if (aData instanceof EmptyResponseError){
		    ErrorHandler.showError(R.string.server_error, R.string.empty_server_response);
		} else if (aData instanceof ServerError) {
			ServerError err = (ServerError)aData;
			Logger.logE(TAG, String.format(Locale.US, "%s: %s", err.getException(), err.getMessage()));
			// The name is compared ignoring case, so any casing of APIVersionIsNotSupported
			// triggers the update prompt.
			if (err.getException() != null && err.getException().equalsIgnoreCase("APIVersionIsNotSupported")) {
				ErrorHandler.showError(R.string.update_app_title, R.string.update_app);
			} else {
				ErrorHandler.showError(R.string.server_error, "На сервере произошла ошибка. Приносим наши извинения.");
			}
		} else if (aData instanceof NoConnectionError) {
			ErrorHandler.showError(R.string.error_no_connection_title, R.string.error_no_connection);			
		} else if (aData instanceof com.android.volley.ServerError) {
			com.android.volley.ServerError err = (com.android.volley.ServerError)aData;
			if (err.networkResponse != null) {
				// Status 500 to 599 is titled a server error and any other status a transmission
				// error; for example, 404 shows data_transmission_error with the error text
				// followed by "(404)".
				ErrorHandler.showError( err.networkResponse.statusCode >= 500 && err.networkResponse.statusCode < 600
						? R.string.server_error   
						: R.string.data_transmission_error,
						String.format(Locale.US, "%s (%d)", err.toString(), err.networkResponse.statusCode));
				return;
			}
			ErrorHandler.showError(R.string.data_transmission_error, aData != null ? aData.toString() : "");
		} else {
		    ErrorHandler.showError(R.string.data_transmission_error, aData != null ? aData.toString() : "");
		}  
	}
}
