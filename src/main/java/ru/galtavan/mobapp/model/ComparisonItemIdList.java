/*
 * Named ArrayList of Integer values with a fixed serialVersionUID.
 */
package ru.galtavan.mobapp.model;

import java.util.ArrayList;

public class ComparisonItemIdList extends ArrayList<Integer> {
	private static final long serialVersionUID = 1L;

}
