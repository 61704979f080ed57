/*
 * Item stock states, each storing its own name as a string value.
 */
package ru.galtavan.mobapp.bl;

public enum ItemStatus {
	NOT_AVAILABLE("NOT_AVAILABLE"),
	AVAILABLE("AVAILABLE"),
	SUBORDER("SUBORDER"),
	RESERVED("RESERVED");

	private final String mValue;

	ItemStatus(String value){
		 mValue = value;
	}
}
