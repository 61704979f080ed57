/*
 * Gives an ArrayList of SuperPriceItem its own named type, adding nothing to it.
 */
package ru.galtavan.mobapp.model;

import java.util.ArrayList;

public class SuperPriceItemList extends ArrayList<SuperPriceItem> {
}
