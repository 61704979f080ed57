/*
 * Jackson-read comparison entry that pairs an Item with a map from strings to strings.
 */
package ru.galtavan.mobapp.model;

import java.util.HashMap;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

/**
 * Товар c информацией, необходимой для сравнения
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class ComparisonItem {
	public int id;
	public Item item;
	public HashMap<String, String> values;
	
	/**
	 * Equality and hashing use item.getId() rather than the id field, so item must be non-null.
	 */
	@Override
	public boolean equals(Object o) {
		if (!(o instanceof ComparisonItem))
			return false;
		return ((ComparisonItem)o).item.getId() == item.getId();
	}
	
	@Override
	public int hashCode() {
		return item.getId();
	}
}
