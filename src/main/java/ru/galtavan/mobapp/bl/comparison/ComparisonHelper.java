/*
 * Static helpers that prepare comparison data: they collect the value keys used by any item,
 * reorder items by an id list, and merge key or item lists against a reference collection. The
 * merge methods all go through updateList, which returns the unmatched elements and also deletes
 * the matched ones from the reference, so the caller's lists and sets are changed in place.
 */
package ru.galtavan.mobapp.bl.comparison;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import ru.galtavan.mobapp.model.ComparisonContainer;
import ru.galtavan.mobapp.model.ComparisonItem;
import ru.galtavan.mobapp.model.ComparisonItemIdList;
import ru.galtavan.mobapp.model.ComparisonItemList;

public class ComparisonHelper {

	/**
	 * Returns null for a null list; an item whose values map is null adds no keys.
	 */
	public static Set<String> joinKeys(ComparisonItemList list) {
		if (list == null) return null;
		Set<String> list2 = new HashSet();
		for (ComparisonItem item : list) {
			if (item.values != null) {
				list2.addAll(item.values.keySet());
			}
		}
		return list2;
	}

	/**
	 * list1 must be parallel to order: for each item of list, every position i whose id equals the
	 * item's id adds list1.get(i); e.g. order [7,3] and list ids [3,7] give [list1[1], list1[0]].
	 */
	public static ComparisonItemList updateComparisonDataOrder(List<ComparisonItem> list, ComparisonItemIdList order, List<ComparisonItem> list1) {

		ComparisonItemList sortedList = new ComparisonItemList();
		for (ComparisonItem item : list) {
			for (int i = 0; i < order.size(); i++) {
				if (order.get(i).intValue() == item.item.getId()) {
					sortedList.add(list1.get(i));
				}
			}
		}
		return sortedList;
	}

	/**
	 * list1 keeps only keys in list3, list2 keeps only keys still in list3 after that, and the
	 * rest of list3 is appended to list1; e.g. list1 [a,b,c], list2 [e], list3 {b,d} end as [b,d],
	 * [] and {d}.
	 */
	public static void sortKeyListByPreference(List<String> list1, List<String> list2, Set<String> list3) {
		List<String> li1;
		List<String> li2;
		li1 = updateList(list1, list3);
		list1.removeAll(li1);
		li1.clear();
		li2 = updateList(list2, list3);
		list2.removeAll(li2);
		list1.addAll(list3);
	}

	public static void sortKeyListByGroups(List<String> list1, Set<String> list3, List<ComparisonContainer.ComparisonGroup> groups) {
		for (ComparisonContainer.ComparisonGroup group : groups) {
			for (ComparisonContainer.ComparisonGroup.Field field : group.fields) {
				if (list3.contains(field.name)) {
					if (!list1.contains(field.name)) {
						list1.add(field.name);
					}
				}
			}
		}
	}

	/**
	 * list1 keeps only items equal to one in list2, then gets the unmatched rest of list2
	 * appended; list2 loses the matched items.
	 */
	public static void updateItemList(List<ComparisonItem> list1, List<ComparisonItem> list2) {
		List<ComparisonItem> li1;
		li1 = updateList(list1, list2);
		list1.removeAll(li1);
		list1.addAll(list2);
	}

	/**
	 * Returns the items that are not in matches; matched items are removed from matches.
	 */
	private static <T> List<T> updateList(List<T> items, Collection<T> matches) {
		List<T> li = new ArrayList<T>();
		for (T item : items) {
			if (matches.contains(item)) {
				matches.remove(item);
				continue;
			}
			li.add(item);
		}
		return li;
	}

}
