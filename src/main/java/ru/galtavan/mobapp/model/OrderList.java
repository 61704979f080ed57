/*
 * An ArrayList of Order that adds nothing beyond a fixed serialVersionUID.
 */
package ru.galtavan.mobapp.model;

import java.util.ArrayList;

public class OrderList extends ArrayList<Order> {

	private static final long serialVersionUID = 1L;

}
