/*
 * Checked exception carrying a message and the ServerError passed with it, both stored by
 * ServerErrorWrapper.
 */
package ru.galtavan.mobapp.error;

public class RemoteBasketInitError extends ServerErrorWrapper {

	public RemoteBasketInitError(String s, ServerError error) {
		super(s, error);
	}

	private static final long serialVersionUID = 1L;
}
