package ru.galtavan.mobapp.model;

import java.util.TreeMap;

/**
 * Список списков избранного с разбиением на группы
 */
public class BookmarksLists extends TreeMap<Integer, BookmarksList> {
	/**
	 * Общее количество товаров во всех списках
	 */
	public int itemSize() {
		// Sums the goods ids across every list. An empty map gives 0, and an id present in several
		// lists is counted once per list.
		int result = 0;
		for (Integer key : keySet())
			result += get(key).getGoodsIds().size();
		return result;
	}
}
