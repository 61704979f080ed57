/*
 * Checked exception base that pairs a message with a ServerError, keeping the ServerError in its
 * own field rather than as the cause, so read it with getServerError.
 */
package ru.galtavan.mobapp.error;

public class ServerErrorWrapper extends Exception {
	
	public ServerErrorWrapper(String msg, ServerError serverError) {
		super(msg);
		mServerError = serverError;
	}
	
	public ServerError getServerError() {
		return mServerError;
	}
	
	private ServerError mServerError;
	private static final long serialVersionUID = 1L;
}
