/*
 * HashMap from Integer keys to ComparisonGroup values, as a concrete named type.
 */
package ru.galtavan.mobapp.model;

import java.util.HashMap;

/**
 * Группы сравнения по идентификатору
 */
public class ComparisonGroupMap extends HashMap<Integer, ComparisonGroup> {
	private static final long serialVersionUID = 1L;
}
