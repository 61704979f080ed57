/*
 * Named ArrayList of City objects, serving as a concrete list type.
 */
package ru.galtavan.mobapp.model;

import java.util.ArrayList;

/**
 * Список городов
 */
public class CityList extends ArrayList<City> {
	private static final long serialVersionUID = 1L;
}
