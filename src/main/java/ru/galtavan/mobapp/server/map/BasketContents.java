/*
 * A HashMap from string keys to integer values; the fixed serialVersionUID stops the serial
 * version from being computed from the class shape.
 */
package ru.galtavan.mobapp.server.map;

import java.util.HashMap;

public class BasketContents extends HashMap<String, Integer> {

	private static final long serialVersionUID = 1L;
}
