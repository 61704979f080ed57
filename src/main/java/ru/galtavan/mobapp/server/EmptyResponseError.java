/*
 * Carries no fields; StdErrorHandler recognizes it by type alone.
 */
package ru.galtavan.mobapp.server;

public class EmptyResponseError {

	public EmptyResponseError() {
	}

}
