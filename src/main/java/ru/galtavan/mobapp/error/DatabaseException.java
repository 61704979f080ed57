/*
 * Checked exception that holds an Android SQLException in its own field rather than as the
 * standard cause, so callers read it through getException.
 */
package ru.galtavan.mobapp.error;

import android.database.SQLException;

public class DatabaseException extends Exception {

	public DatabaseException(SQLException e) {
		mException = e;
	}

	public SQLException getException() {
		return mException;
	}

	private static final long serialVersionUID = 1L;
	SQLException mException;
}
