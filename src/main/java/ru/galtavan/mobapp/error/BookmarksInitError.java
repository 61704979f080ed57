/*
 * Checked exception carrying a message plus a ServerError, both kept by ServerErrorWrapper.
 */
package ru.galtavan.mobapp.error;

public class BookmarksInitError extends ServerErrorWrapper {

	public BookmarksInitError(String s, ServerError error) {
		super(s, error);
	}

	private static final long serialVersionUID = 1L;
}
