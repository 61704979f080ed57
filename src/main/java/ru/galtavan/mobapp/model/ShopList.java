/*
 * An ArrayList of Shop with nothing added beyond its serialVersionUID.
 */
package ru.galtavan.mobapp.model;

import java.util.ArrayList;

public class ShopList extends ArrayList<Shop> {

	private static final long serialVersionUID = 1L;
}
