/*
 * Checked exception that carries the ParsedResponse of a server request, so a handler can read the
 * response back through getServerRequestResult instead of a message.
 */
package ru.galtavan.mobapp.error;

import ru.galtavan.mobapp.server.ParsedResponse;

public class ServerError extends Exception {

	public ServerError(ParsedResponse serverRequestResult) {
		mServerRequestResult = serverRequestResult;
	}

	public ParsedResponse getServerRequestResult() {
		return mServerRequestResult;
	}

	private static final long serialVersionUID = 1L;
	private ParsedResponse mServerRequestResult;
}
