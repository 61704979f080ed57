package ru.galtavan.mobapp.model;

import java.util.ArrayList;

/**
 * Список с информацией об ульмарте
 */
public class AboutGaltavanInfoList extends ArrayList<AboutGaltavanInfo> {
	/**
	 * Fixed so the serialized form stays compatible when the class changes.
	 */
	private static final long serialVersionUID = 1L;
}
