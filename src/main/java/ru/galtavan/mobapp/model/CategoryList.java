/*
 * Named ArrayList of Category objects for use as a concrete list type.
 */
package ru.galtavan.mobapp.model;

import java.util.ArrayList;

/**
 * Список категорий
 */
public class CategoryList extends ArrayList<Category> {
	private static final long serialVersionUID = 1L;
}
