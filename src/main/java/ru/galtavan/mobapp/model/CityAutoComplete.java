/*
 * ArrayList of String values with an explicit public no-argument constructor.
 */
package ru.galtavan.mobapp.model;

import java.util.ArrayList;

@SuppressWarnings("serial")
public class CityAutoComplete extends ArrayList<String> {

	public CityAutoComplete() {}

}
