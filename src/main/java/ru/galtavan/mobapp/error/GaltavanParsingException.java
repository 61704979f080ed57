/*
 * Plain checked exception with no message, data or constructors of its own.
 */
package ru.galtavan.mobapp.error;

public class GaltavanParsingException extends Exception {
	
	private static final long serialVersionUID = 1L;
}
