/*
 * A checked exception that carries neither a message nor a cause, so callers must catch or declare
 * it.
 */
package ru.galtavan.mobapp.server.exception;

public class PartnerLoginException extends Exception {

	public PartnerLoginException() {
	}
}
