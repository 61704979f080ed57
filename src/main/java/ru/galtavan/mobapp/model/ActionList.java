/*
 * Concrete ArrayList of Action elements, giving the list its own named class.
 */
package ru.galtavan.mobapp.model;

import java.util.ArrayList;

import ru.galtavan.mobapp.util.model.Action;

/**
 * Список акций
 */
public class ActionList extends ArrayList<Action> {
	private static final long serialVersionUID = 1L;
}
