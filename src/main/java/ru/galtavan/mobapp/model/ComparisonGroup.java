/*
 * Jackson-read comparison group whose equals and hashCode use only the id, so groups with the same
 * id but different names match in sets and maps.
 */
package ru.galtavan.mobapp.model;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

/**
 * Группа сравнения товаров
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class ComparisonGroup {
	public int id;
	
	public String name;
	
	public String alias;
	
	@Override
	public boolean equals(Object o) {
		if (!(o instanceof ComparisonGroup))
			return false;
		return ((ComparisonGroup)o).id == id;
	}
	
	@Override
	public int hashCode() {
		return id;
	}

}
