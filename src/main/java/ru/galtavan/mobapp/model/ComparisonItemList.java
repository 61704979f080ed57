package ru.galtavan.mobapp.model;

import java.util.ArrayList;

/**
 * Список товаров, необходимых для сравнения
 */
public class ComparisonItemList extends ArrayList<ComparisonItem> {
	/**
	 * Fixed so the serialized form stays compatible when the class changes.
	 */
	private static final long serialVersionUID = 1L;
}
